/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

/** One sample (e.g. a sidecar subtitle file) of a given Format: it offers one group of that Format. */
public final class SingleSampleMediaSource implements MediaSource {
    private final Format format;

    private SingleSampleMediaSource(Format format) {
        this.format = format;
    }

    @Override
    public TrackGroupArray prepareSource() {
        return new TrackGroupArray(new TrackGroup(format));
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public SingleSampleMediaSource createMediaSource(Uri uri, Format format, long durationUs) {
            return new SingleSampleMediaSource(format);
        }
    }
}
