/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

import java.io.IOException;

/**
 * Keeps play-when-ready, the prepared source and the position, which runs with the clock while a
 * prepared source plays. Preparing hands the source's track groups to the track selector; a source
 * that can't be read leaves the player idle. Its playback thread runs until it is released.
 */
public class SimpleExoPlayer implements Player {
    private final TrackSelector trackSelector;
    private final Clock clock;
    private final HandlerThread playbackThread = new HandlerThread("ExoPlayerImplInternal:Handler");
    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long positionClockMs;

    protected SimpleExoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector,
                              LoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                              BandwidthMeter bandwidthMeter, AnalyticsCollector.Factory analyticsCollectorFactory,
                              Looper looper) {
        this(context, renderersFactory, trackSelector, loadControl, drmSessionManager, bandwidthMeter,
                analyticsCollectorFactory, Clock.DEFAULT, looper);
    }

    protected SimpleExoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector,
                              LoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                              BandwidthMeter bandwidthMeter, AnalyticsCollector.Factory analyticsCollectorFactory,
                              Clock clock, Looper looper) {
        // Only the track selector and clock are kept; the other arguments, including the looper,
        // are ignored, whereas ExoPlayer builds its renderers, load control and DRM handling from
        // them.
        this.trackSelector = trackSelector;
        this.clock = clock;
        playbackThread.start();
    }

    protected SimpleExoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector,
                              LoadControl loadControl, BandwidthMeter bandwidthMeter,
                              DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, Looper looper) {
        this(context, renderersFactory, trackSelector, loadControl, drmSessionManager, bandwidthMeter,
                new AnalyticsCollector.Factory(), Clock.DEFAULT, looper);
    }

    /**
     * The source is read at once on the calling thread and the player goes straight to READY.
     * ExoPlayer instead prepares on its playback thread, passes through BUFFERING, and reports a
     * source error to its listeners.
     */
    public void prepare(MediaSource mediaSource) {
        holdPosition();
        positionMs = 0;
        try {
            trackSelector.selectTracks(mediaSource.prepareSource());
            this.mediaSource = mediaSource;
            playbackState = STATE_READY;
        } catch (IOException e) {
            Log.e("SimpleExoPlayer", "Source error", e);
            this.mediaSource = null;
            playbackState = STATE_IDLE;
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        holdPosition();
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public long getCurrentPosition() {
        // No duration is known, so the position keeps growing with the clock and the player never
        // reaches an ended state, as ExoPlayer does at the end of the media.
        boolean playing = playWhenReady && playbackState == STATE_READY;
        return playing ? positionMs + clock.elapsedRealtime() - positionClockMs : positionMs;
    }

    @Override
    public void stop(boolean reset) {
        holdPosition();
        playbackState = STATE_IDLE;
        if (reset) {
            mediaSource = null;
            positionMs = 0;
        }
    }

    public Looper getPlaybackLooper() {
        return playbackThread.getLooper();
    }

    public void release() {
        playbackThread.quit();
    }

    /** Fixes the position reached so far, before the playing state changes. */
    private void holdPosition() {
        positionMs = getCurrentPosition();
        positionClockMs = clock.elapsedRealtime();
    }
}
