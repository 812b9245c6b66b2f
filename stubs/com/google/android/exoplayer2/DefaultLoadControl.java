/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2;

/** Buffering policy; the stand-in loads a source's track list at once and buffers no media. */
public class DefaultLoadControl implements LoadControl {
}
