package com.quarirex.cinemamarket;

import com.facebook.react.ReactActivity;
import com.quarirex.videoPlayer.VideoPlayerView;

/**
 * The React Native activity. While a video player is shown, the activity's pause, resume and back
 * pause, resume and stop its playback.
 */
public class MainActivity extends ReactActivity {

    /**
     * The component the JS app registers; this activity shows it.
     */
    @Override
    protected String getMainComponentName() {
        return "CinemaMarket";
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (VideoPlayerView.playerStatus) {
            VideoPlayerView.onPausePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (VideoPlayerView.playerStatus) {
            VideoPlayerView.onResumePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        if (VideoPlayerView.playerStatus) {
            VideoPlayerView.stopPlayer();
        }
        super.onBackPressed();
    }
}
