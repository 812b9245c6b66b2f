/*
 * Records whether playback is running and the current position as an int.
 */
package com.quarirex.videoPlayer.model;

public class PlayerState {

    int currentDuration;
    boolean isPlay;
    /**
     * The playing flag comes first and the position second, the reverse of the field order.
     */
    public PlayerState(boolean _isPlay, int _currentDuration) {
        this.currentDuration = _currentDuration;
        this.isPlay = _isPlay;
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }
}
