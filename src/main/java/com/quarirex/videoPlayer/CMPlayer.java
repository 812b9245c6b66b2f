/*
 * Extends ExoPlayer's SimpleExoPlayer so that every play or pause change is also reported to the
 * owning VideoPlayerView as a JSON state string. Three constructors just forward to the
 * superclass. The fourth, used with a VideoPlayerView, supplies default renderers, a default load
 * control, no DRM, Util.getLooper() and a bandwidth meter shared across instances through a
 * synchronized lazy static. setPlayWhenReady applies the change to the player first, then
 * serializes a PlayerState (flag plus position in whole seconds) with Jackson and calls
 * callingOnPlay or callingOnPause.
 */
package com.quarirex.videoPlayer;

import android.content.Context;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.quarirex.videoPlayer.model.PlayerState;

import org.jetbrains.annotations.Nullable;

public class CMPlayer extends SimpleExoPlayer {
    /**
     * Set only by the three-argument constructor. When it is null, the callback call in
     * setPlayWhenReady throws inside the try and the message is only printed.
     */
    VideoPlayerView videoPlayerView;
    ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Created on the first call to getDefaultBandwidthMeter and returned to every later caller, so
     * players built with the three-argument constructor share one bandwidth estimate.
     */
    @Nullable
    private static BandwidthMeter singletonBandwidthMeter;

    /**
     * Static, so each three-argument construction replaces the value seen by all instances.
     */
    private static Context context;

    public CMPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector,
                    LoadControl loadControl, @Nullable DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                    BandwidthMeter bandwidthMeter, AnalyticsCollector.Factory analyticsCollectorFactory, Looper applicationLooper) {
        super(context, renderersFactory, trackSelector, loadControl, drmSessionManager, bandwidthMeter, analyticsCollectorFactory, applicationLooper);
    }

    public CMPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector,
                    LoadControl loadControl, @Nullable DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                    BandwidthMeter bandwidthMeter, AnalyticsCollector.Factory analyticsCollectorFactory, Clock clock, Looper applicationLooper) {
        super(context, renderersFactory, trackSelector, loadControl, drmSessionManager, bandwidthMeter, analyticsCollectorFactory, clock, applicationLooper);
    }

    public CMPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl, BandwidthMeter bandwidthMeter, @Nullable DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, Looper looper) {
        super(context, renderersFactory, trackSelector, loadControl, bandwidthMeter, drmSessionManager, looper);
    }

    /**
     * Util.getLooper() gives the calling thread's looper, or the main looper if that thread has
     * none; the null argument means no DRM session manager.
     */
    public CMPlayer(Context context, TrackSelector trackSelector, VideoPlayerView videoPlayerView) {
        // getDefaultBandwidthMeter runs before this.context is assigned, so it is handed the
        // context itself.
        super(context, new DefaultRenderersFactory(context), trackSelector, new DefaultLoadControl(), getDefaultBandwidthMeter(context), null, Util.getLooper());
        this.videoPlayerView = videoPlayerView;
        this.context = context;
    }

    @Override
    public void stop(boolean reset) {
        super.stop(reset);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        super.setPlayWhenReady(playWhenReady);
        WritableMap event = Arguments.createMap();
        // The cast applies before the division, so the millisecond position is turned into an int
        // and then divided: 83,450 ms becomes 83 seconds.
        PlayerState playerState = new PlayerState(playWhenReady, (int) this.getCurrentPosition() / 1000);
        try {
            // The catch takes any Exception, so if serialization or the callback fails, no event
            // reaches the view. The super call above has already changed the player's state by
            // then.
            String state = objectMapper.writeValueAsString(playerState);
            // Both branches store the JSON under the same "state" key; the flag only decides which
            // callback receives it.
            if (playWhenReady) {
                event.putString("state", state);
                videoPlayerView.callingOnPlay(event);
            } else {
                event.putString("state", state);
                videoPlayerView.callingOnPause(event);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }


    private static synchronized BandwidthMeter getDefaultBandwidthMeter(Context context) {
        // synchronized on the class, so two players constructed at once on different threads still
        // share a single meter.
        if (singletonBandwidthMeter == null) {
            singletonBandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        }
        return singletonBandwidthMeter;
    }


}
