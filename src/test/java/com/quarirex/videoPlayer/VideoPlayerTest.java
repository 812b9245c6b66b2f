/*
 * Runs the video player view manager inside the main activity and drives it through its config
 * property, settings popup, dialogs and commands. Setup resets the static playing flag, starts the
 * activity and swaps the JS event emitter for a lambda that records each event. It then creates
 * the player view and makes it the activity's content. A DASH manifest with three video
 * representations and one audio set, plus two WebVTT subtitle files, are written to a temporary
 * folder and passed as file URIs. Tests read the static player, the view's track selector, dialog
 * buttons and the recorded events.
 */
package com.quarirex.videoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.exoplayer2.Player;
import com.quarirex.cinemamarket.MainActivity;
import com.quarirex.cinemamarket.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private VideoPlayerManager manager;
    private VideoPlayerView view;
    private String mpd;
    private String subtitles;

    @Before
    public void showPlayer() throws Exception {
        // playerStatus is static, so it would keep its value from an earlier test unless reset
        // here.
        VideoPlayerView.playerStatus = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ReactInstanceManager host = ((ReactApplication) controller.get().getApplication())
                .getReactNativeHost().getReactInstanceManager();
        ReactApplicationContext reactContext = host.getCurrentReactContext();
        // Each event sent to JS is stored as its name followed by its state entry, for example
        // onPlay {"currentDuration":0,"play":true}.
        reactContext.setJSModule(RCTEventEmitter.class,
                (tag, name, event) -> events.add(name + " " + event.toHashMap().get("state")));
        // VideoPlayer is the host's only view manager, so index 0 is this manager.
        manager = (VideoPlayerManager) host.getViewManagers().get(0);
        view = manager.createView(new ThemedReactContext(reactContext, controller.get()));
        // The view is attached to a window so that the detach test can release the player by
        // removing it.
        controller.get().setContentView(view);

        // The bandwidths 400000, 1500000 and 3000000 back the quality tests: picking 720 caps the
        // bitrate at 1500000, and auto caps it at 3000000.
        mpd = file("movie.mpd", "<MPD><Period>"
                + "<AdaptationSet mimeType=\"video/mp4\">"
                + "<Representation id=\"1\" bandwidth=\"400000\" width=\"640\" height=\"360\"/>"
                + "<Representation id=\"2\" bandwidth=\"1500000\" width=\"1280\" height=\"720\"/>"
                + "<Representation id=\"3\" bandwidth=\"3000000\" width=\"1920\" height=\"1080\"/>"
                + "</AdaptationSet><AdaptationSet mimeType=\"audio/mp4\" lang=\"fa\">"
                + "<Representation id=\"4\" bandwidth=\"128000\"/></AdaptationSet></Period></MPD>");
        // A subtitle list in the shape the config expects, src and srclang for each entry, en
        // first and fa second.
        subtitles = "[{\"src\":\"" + file("en.vtt", "WEBVTT\n")
                + "\",\"srclang\":\"en\"},{\"src\":\"" + file("fa.vtt", "WEBVTT\n")
                + "\",\"srclang\":\"fa\"}]";
    }

    private String file(String name, String content) throws Exception {
        File file = folder.newFile(name);
        Files.writeString(file.toPath(), content);
        return Uri.fromFile(file).toString();
    }

    private void setConfig(String config) {
        // Sending the config through updateProperties follows the same path a React prop change
        // takes.
        manager.updateProperties(view, Map.of("config", config));
    }

    private void playStream() {
        setConfig("{\"type\":\"stream\",\"title\":\"Film\",\"src\":\"" + mpd + "\",\"subtitles\":" + subtitles + "}");
    }

    /** Opens the settings menu and picks its item at the index; returns the menu. */
    private Menu pickSetting(int index) {
        // A click on the settings button shows the popup; calling its listener on the shadow
        // stands for tapping the item.
        view.findViewById(R.id.setting_player).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
        return popup.getMenu();
    }

    private List<TextView> dialogButtons(int content) {
        // Each option is one TextView child of the given layout in the latest dialog.
        LinearLayout layout = ShadowDialog.getLatestDialog().findViewById(content);
        List<TextView> buttons = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            buttons.add((TextView) layout.getChildAt(i));
        }
        return buttons;
    }

    @Test
    public void streamShowsItsTitleAndSettingsAndPlays() {
        playStream();

        assertEquals("Film", ((TextView) view.findViewById(R.id.video_title)).getText().toString());
        assertEquals(Player.STATE_READY, VideoPlayerView.player.getPlaybackState());
        // Exactly one event, onPlay at position 0, once the stream is set.
        assertEquals(List.of("onPlay {\"currentDuration\":0,\"play\":true}"), events);
        assertTrue(VideoPlayerView.playerStatus);
        Menu menu = pickSetting(0);
        // With subtitles, item 0 is the subtitle setting and item 1 the quality setting.
        assertEquals("زیرنویس", menu.getItem(0).getTitle().toString());
        assertEquals("کیفیت", menu.getItem(1).getTitle().toString());
    }

    @Test
    public void teaserPreparesAProgressiveSourceWithoutSettings() {
        setConfig("{\"type\":\"teaser\",\"title\":\"Soon\",\"src\":\"" + mpd + "\"}");

        // As a teaser, the manifest is not read as DASH, so renderer 0 gets no track groups and
        // the settings button is hidden.
        assertEquals(0, view.trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0).length);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.setting_player).getVisibility());
        assertEquals(Player.STATE_READY, VideoPlayerView.player.getPlaybackState());
        assertEquals(List.of("onPlay {\"currentDuration\":0,\"play\":true}"), events);
    }

    @Test
    public void subtitleDialogSetsThePreferredLanguageOrHidesTheSubtitles() {
        playStream();
        View subtitleView = view.findViewById(R.id.exo_subtitles);

        // Two buttons, en and fa; the separate non_subtitle view hides the subtitle view.
        pickSetting(0);
        List<TextView> buttons = dialogButtons(R.id.subtitle_content);
        assertEquals(2, buttons.size());
        ShadowDialog.getLatestDialog().findViewById(R.id.non_subtitle).performClick();
        assertEquals(View.INVISIBLE, subtitleView.getVisibility());

        Menu menu = pickSetting(0);
        // Button 1 is fa: it becomes the preferred text language, the subtitles show again, the
        // menu title gets the language appended and the dialog closes.
        dialogButtons(R.id.subtitle_content).get(1).performClick();
        assertEquals("fa", view.trackSelector.getParameters().preferredTextLanguage);
        assertEquals(View.VISIBLE, subtitleView.getVisibility());
        assertEquals("زیرنویس - fa", menu.getItem(0).getTitle().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void qualityDialogCapsTheBitrateAtTheChosenRepresentation() {
        playStream();

        Menu menu = pickSetting(1);
        List<TextView> buttons = dialogButtons(R.id.quality_content);
        // Buttons are labelled by height, one per video representation, with 360 first.
        assertEquals("کیفیت 360", buttons.get(0).getText().toString());
        assertEquals(3, buttons.size());
        buttons.get(1).performClick();
        // The 720 button caps the bitrate at its representation's bandwidth, 1500000.
        assertEquals(1500000, view.trackSelector.getParameters().maxVideoBitrate);
        assertEquals("کیفیت - 720", menu.getItem(1).getTitle().toString());

        pickSetting(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.quality_auto).performClick();
        // Auto sets the cap to the highest bandwidth in the set, 3000000, instead of lifting it.
        assertEquals(3000000, view.trackSelector.getParameters().maxVideoBitrate);
        assertEquals("کیفیت - خودکار", menu.getItem(1).getTitle().toString());
    }

    @Test
    public void qualityIsTheOnlySettingOfAStreamWithoutSubtitles() {
        // An empty subtitle list leaves quality as the only item, so index 0 opens the quality
        // dialog.
        setConfig("{\"type\":\"stream\",\"src\":\"" + mpd + "\",\"subtitles\":[]}");

        Menu menu = pickSetting(0);
        assertEquals(1, menu.size());
        assertEquals(3, dialogButtons(R.id.quality_content).size());
    }

    @Test
    public void qualityListsEveryVideoSetOfAStreamWithoutASubtitlesList() throws Exception {
        String twoVideoSets = file("two.mpd", "<MPD><Period>"
                + "<AdaptationSet mimeType=\"video/mp4\"><Representation id=\"1\" bandwidth=\"400000\" height=\"360\"/></AdaptationSet>"
                + "<AdaptationSet mimeType=\"video/webm\"><Representation id=\"2\" bandwidth=\"900000\" height=\"480\"/></AdaptationSet>"
                + "<AdaptationSet mimeType=\"audio/mp4\"><Representation id=\"3\" bandwidth=\"128000\"/></AdaptationSet>"
                + "</Period></MPD>");
        // Without a subtitles key the stream still prepares, and the quality dialog lists the
        // representations of both video sets, 360 then 480.
        setConfig("{\"type\":\"stream\",\"src\":\"" + twoVideoSets + "\"}");

        assertEquals(Player.STATE_READY, VideoPlayerView.player.getPlaybackState());
        assertEquals(1, pickSetting(0).size());
        List<TextView> buttons = dialogButtons(R.id.quality_content);
        assertEquals(2, buttons.size());
        assertEquals("کیفیت 480", buttons.get(1).getText().toString());
    }

    @Test
    public void getPlayerStateAnswersPlayStateAndPositionInSeconds() {
        playStream();
        // Positions are reported in whole seconds, so 125400 ms gives 125.
        ShadowSystemClock.advanceBy(Duration.ofMillis(125400));

        // The command id comes from getCommandsMap, and the answer arrives as a receiveData event.
        manager.receiveCommand(view, manager.getCommandsMap().get("getPlayerState"), null);

        assertEquals("receiveData {\"currentDuration\":125,\"play\":true}", events.get(events.size() - 1));
    }

    @Test
    public void activityPauseResumeAndBackDriveThePlayerUntilItIsDetached() throws Exception {
        playStream();
        // While playing, the window keeps the screen on.
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Pausing and resuming the activity each emit an event; the back button emits onPause and
        // finishes the activity.
        controller.pause();
        controller.resume();
        view.findViewById(R.id.back_player).performClick();
        assertEquals(List.of("onPlay {\"currentDuration\":0,\"play\":true}",
                "onPause {\"currentDuration\":0,\"play\":false}",
                "onPlay {\"currentDuration\":0,\"play\":true}",
                "onPause {\"currentDuration\":0,\"play\":false}"), events);
        assertTrue(controller.get().isFinishing());

        // Taken before detaching, since the thread is checked after the player is released.
        Thread playback = VideoPlayerView.player.getPlaybackLooper().getThread();
        ((ViewGroup) view.getParent()).removeView(view);
        // Removing the view releases the player: the state is IDLE, the playback thread ends
        // within 1 second, the flag clears and keep-screen-on is dropped.
        assertEquals(Player.STATE_IDLE, VideoPlayerView.player.getPlaybackState());
        playback.join(1000);
        assertFalse(playback.isAlive());
        assertFalse(VideoPlayerView.playerStatus);
        assertEquals(0, controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Once the view is detached, the activity's pause no longer reaches the player, so no
        // fifth event is recorded.
        controller.pause();
        assertEquals(4, events.size());
    }

    @Test
    public void configThatIsNotJsonPreparesNothing() {
        // A config that is not JSON prepares no source: there is no track info, the flag stays
        // false and no events are recorded.
        setConfig("type: stream");

        assertNull(view.trackSelector.getCurrentMappedTrackInfo());
        assertFalse(VideoPlayerView.playerStatus);
        assertTrue(events.isEmpty());
    }
}
