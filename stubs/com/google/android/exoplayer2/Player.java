/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_READY = 3;

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    long getCurrentPosition();

    int getPlaybackState();

    void stop(boolean reset);
}
