/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

/** What a track holds: its MIME type, bitrate, size and language. */
public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;
    public final String language;

    public Format(String id, String sampleMimeType, String codecs, int bitrate, int width, int height,
                  String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
                                                int selectionFlags, String language, DrmInitData drmInitData,
                                                long subsampleOffsetUs) {
        return new Format(id, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE, language);
    }
}
