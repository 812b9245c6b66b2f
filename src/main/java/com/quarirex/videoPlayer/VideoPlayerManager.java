/*
 * Exposes VideoPlayerView to React Native as the native component "VideoPlayer". Each instance is
 * created against the current activity, after its window has been switched to immersive mode with
 * a hidden navigation bar. The JS "config" prop is passed as a string to setConfigVideo. The
 * manager registers three direct events, onPause, onPlay and receiveData, and one command,
 * getPlayerState with id 0, which replies with the player state as JSON in a receiveData event.
 */
package com.quarirex.videoPlayer;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quarirex.videoPlayer.model.PlayerState;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VideoPlayerManager extends SimpleViewManager<VideoPlayerView> {
    private static final String PROPS_CONFIG = "config";
    /**
     * Replaced on every getPlayerState command; it carries nothing from one call to the next.
     */
    PlayerState playerState;
    private static final String REACT_CLASS = "VideoPlayer";
    ObjectMapper objectMapper = new ObjectMapper();


    @Override
    protected VideoPlayerView createViewInstance(ThemedReactContext reactContext) {
        reactContext.getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        return new VideoPlayerView(reactContext, reactContext.getCurrentActivity());
    }

    @ReactProp(name = PROPS_CONFIG)
    public void setPropsConfig(VideoPlayerView videoPlayerView, String config) {
        videoPlayerView.setConfigVideo(config);
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each registrationName is the JS prop that the matching event is delivered to.
        return MapBuilder.<String, Object>of(
                "onPause", MapBuilder.of("registrationName", "onPause"),
                "onPlay", MapBuilder.of("registrationName", "onPlay"),
                "receiveData", MapBuilder.of("registrationName", "receiveData")
        );
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // The id 0 here must match the check in receiveCommand.
        return MapBuilder.of("getPlayerState", 0);
    }



    @Override
    public void receiveCommand(@Nonnull VideoPlayerView root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        if (commandId == 0) {
            WritableMap event = Arguments.createMap();
            // Reads the static VideoPlayerView.player, so the reply describes whatever player that
            // field holds, whichever view sent the command. As in CMPlayer, 83,450 ms is reported
            // as 83 seconds.
            playerState = new PlayerState(VideoPlayerView.player.getPlayWhenReady()
                    , (int) VideoPlayerView.player.getCurrentPosition() / 1000);
            try {
                event.putString("state", objectMapper.writeValueAsString(playerState));
                // Addressed by the view's React tag, so only that component's receiveData handler
                // gets the state.
                root.reactContext.getJSModule(RCTEventEmitter.class)
                        .receiveEvent(root.getId(), "receiveData", event);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
