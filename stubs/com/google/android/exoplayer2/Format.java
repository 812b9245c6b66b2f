/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

/** What a track holds: its MIME type, bitrate and height. */
public final class Format {
    public static final int NO_VALUE = -1;

    public final String sampleMimeType;
    public final int bitrate;
    public final int height;

    public Format(String sampleMimeType, int bitrate, int height) {
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.height = height;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
                                                int selectionFlags, String language, DrmInitData drmInitData,
                                                long subsampleOffsetUs) {
        return new Format(sampleMimeType, bitrate, NO_VALUE);
    }
}
