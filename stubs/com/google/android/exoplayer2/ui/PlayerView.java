/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/** The view a player shows in; the stand-in holds the player and draws no video or controls. */
public class PlayerView extends FrameLayout {
    private Player player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /** Seek steps of the controls, which the stand-in doesn't draw. */
    public void setRewindIncrementMs(int rewindMs) {
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
    }

    /** Pause and resume of the video surface, which the stand-in doesn't have. */
    public void onPause() {
    }

    public void onResume() {
    }
}
