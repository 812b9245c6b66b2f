/*
 * Plays video inside a React Native view, configured from a JSON string. setConfigVideo parses the
 * config and picks one of two paths: a DASH stream merged with side-loaded WebVTT subtitle tracks
 * and a settings popup for subtitle and quality, or a single progressive HTTP video with no
 * settings. Both paths prepare the shared CMPlayer, start playback and bind it to the layout's
 * PlayerView. The static player, view and PlayerView fields are overwritten by each new instance,
 * so the static pause, resume and stop methods act on the newest one. A per-frame callback keeps
 * children laid out until the view detaches.
 */
package com.quarirex.videoPlayer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Choreographer;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.quarirex.cinemamarket.R;
import com.quarirex.videoPlayer.model.Config;

import java.io.IOException;

public class VideoPlayerView extends FrameLayout {

    /**
     * Set true once either setup path prepares the player, and false on detach; being static, it
     * reflects the latest view.
     */
    public static Boolean playerStatus = false;
    static CMPlayer player;
    CMPlayer ownPlayer;
    static VideoPlayerView videoPlayerView;
    /**
     * Assigned only in initialVideoController, so stopPlayer, onPausePlayer and onResumePlayer
     * need a setup path to have run first.
     */
    static PlayerView playerView;
    DefaultTrackSelector trackSelector;
    FrameLayout videoPlayerLayout;
    Config config;
    /**
     * Menu positions of the subtitle and quality items: the subtitle item is added first only when
     * subtitles exist, so quality sits at 1 with subtitles and at 0 without.
     */
    int subtitleIndex = 0;
    int qualityIndex = 1;
    SubtitleView subtitleView;
    QualityView qualityView;
    TextView back;
    Context playerContext;
    Activity activity;
    ReactContext reactContext;
    TextView titleView;
    ImageButton settingButton;
    PopupMenu popupMenu;
    MediaSource mediaSourceGlobal;
    /**
     * Keeps the frame callback reposting itself; onDetachedFromWindow clears it, which ends the
     * loop.
     */
    private boolean isActive = true;
    private FrameLayout container;

    @SuppressWarnings("all")
    public VideoPlayerView(Context context, final Activity _activity) {
        super(context);
        activity = _activity;
        playerContext = context;
        trackSelector = new DefaultTrackSelector();
        // The context must be a ReactContext or this cast throws; it is later used to emit events
        // to JavaScript.
        reactContext = (ReactContext) context;
        container = new FrameLayout(getContext());
        // This player is shared by every static call such as stopPlayer; ownPlayer keeps it for
        // this view's release.
        player = ownPlayer = new CMPlayer(playerContext, trackSelector, this);
        videoPlayerView =this;
        subtitleView = new SubtitleView(playerContext, activity, trackSelector, this);
        qualityView = new QualityView(playerContext, activity, trackSelector, this);
        videoPlayerLayout = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.video_player, null);
        // Keeps the screen on while the player is shown; onDetachedFromWindow clears the flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        addView(videoPlayerLayout, 0);
        // Lay out the children on every frame while the view is active
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                manuallyLayoutChildren();
                // After the manual layout, global layout listeners are notified as if a normal
                // layout pass had run.
                getViewTreeObserver().dispatchOnGlobalLayout();
                if (isActive) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });


    }

    /**
     * Measures each child with EXACTLY specs equal to this view's measured size and places it at
     * the origin, so a 1080x607 view gives every child 1080x607.
     */
    void manuallyLayoutChildren()
    { for (int i = 0; i < getChildCount(); i++)
    { View child = getChildAt(i);
        child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)); child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight()); } container.bringToFront(); }

    /**
     * Jackson maps the JSON onto Config; type "stream" takes the DASH path and any other type the
     * teaser path. A parse failure is only printed, so config and playback stay as they were.
     */
    public void setConfigVideo(String configString) {
        try {
            config = new ObjectMapper().readValue(configString, Config.class);
            if (config.getType().equals("stream")) {
                reloadVideo();
            } else {
                teaserVideo();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds views, menu and media sources from the current config.
     */
    public void reloadVideo() {
        initialVideo();
    }

    public static void stopPlayer(){
        playerView.getPlayer().setPlayWhenReady(false);
    }

    public String getUserAgent() {
        return Util.getUserAgent(playerContext, "quariRexVideo");
    }

    // This Method Used for stream video
    @SuppressWarnings("DuplicatedCode")
    public void initialVideo() {
        // The views must be found before initBackButton and initSetting, which attach listeners to
        // them; initSetting also needs config to read the subtitle list.
        titleView = findViewById(R.id.video_title);
        settingButton = findViewById(R.id.setting_player);
        back = findViewById(R.id.back_player);
        initBackButton();
        initSetting();
        if (config.getTitle() != null) {
            titleView.setText(config.getTitle());
            titleView.setTextSize(20);
            titleView.setGravity(Gravity.CENTER);
        }
        Uri uri = null;
        if (config.getSrc() != null) {
            uri = Uri.parse(config.getSrc());
        }
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(playerContext, getUserAgent());

        DashMediaSource mediaStream = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        mediaSourceGlobal = mediaStream;

        // One slot for the video plus one per subtitle: two subtitles give an array of three, with
        // the video at 0 and the subtitles at 1 and 2.
        MediaSource[] mediaSources = new MediaSource[(config.getSubtitles() == null ? 0 : config.getSubtitles().size()) + 1];

        mediaSources[0] = mediaStream;

        if (config.getSubtitles() != null && config.getSubtitles().size() > 0) {
            for (int i = 0; i < config.getSubtitles().size(); i++) {
                // Each subtitle is declared as WebVTT and tagged with its srclang language.
                Format textFormat = Format.createTextSampleFormat(
                        null,
                        MimeTypes.TEXT_VTT,
                        null,
                        Format.NO_VALUE,
                        Format.NO_VALUE,
                        config.getSubtitles().get(i).getSrclang(),
                        null,
                        Long.MAX_VALUE);
                mediaSources[i + 1] = new SingleSampleMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(config.getSubtitles().get(i).getSrc()),
                                textFormat,
                                0L);

            }
        }
        playerStatus = true;
        // Merging presents the video and every subtitle track as one source, so the subtitles play
        // alongside the stream.
        MediaSource merger = new MergingMediaSource(mediaSources);
        player.prepare(merger);
        player.setPlayWhenReady(true);
        initialVideoController();
    }
    // This Method Used for teaser video
    @SuppressWarnings("DuplicatedCode")
    public void teaserVideo() {
        titleView = findViewById(R.id.video_title);
        settingButton = findViewById(R.id.setting_player);
        // Teasers get no settings popup: the button is hidden and initSetting is not called, so
        // popupMenu stays unset on this path.
        settingButton.setVisibility(View.INVISIBLE);
        back = findViewById(R.id.back_player);
        initBackButton();
        if (config.getTitle() != null) {
            titleView.setText(config.getTitle());
            titleView.setTextSize(20);
            titleView.setGravity(Gravity.CENTER);
        }
        Uri uri = null;
        if (config.getSrc() != null) {
            uri = Uri.parse(config.getSrc());
        }
        // HTTP source with 8000 ms connect and read timeouts that follows redirects between HTTP
        // and HTTPS.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(playerContext, getUserAgent()),
                null,
                8000,
                8000,
                true);
        // A teaser is one progressive file with no subtitle tracks.
        MediaSource mediaStream = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        playerStatus = true;
        player.prepare(mediaStream);
        player.setPlayWhenReady(true);
        initialVideoController();
    }

    public void initialVideoController() {
        playerView = findViewById(R.id.player_view);
        // Rewind and fast-forward buttons jump 10 seconds.
        playerView.setRewindIncrementMs(10000);
        playerView.setFastForwardIncrementMs(10000);
        playerView.setPlayer(player);

    }

    private void initSetting() {
        // Setting Popup
        ContextThemeWrapper context = new ContextThemeWrapper(playerContext, R.style.PopupMenu);
        popupMenu = new PopupMenu(context, settingButton);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items whose title contains the quality text open the quality view; every other
                // item opens the subtitle view.
                Boolean isQuality = item.getTitle().toString().indexOf("کیفیت") > -1;
                if (!isQuality) {
                    renderSubtitle();
                } else if (isQuality) {
                    renderQuality();
                }
                return true;
            }
        });
        // The subtitle item exists only when subtitles are configured, which shifts the quality
        // item's index.
        if (config.getSubtitles() != null && config.getSubtitles().size() > 0) {
            popupMenu.getMenu().add(R.string.subtitle);
        }
        popupMenu.getMenu().add(R.string.quality);
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                // After the popup closes, the window returns to immersive sticky mode with the
                // navigation bar hidden.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    private void renderQuality() {
        qualityView.show();
    }

    private void renderSubtitle() {
        subtitleView.show(config, videoPlayerLayout);
    }

    public void callingOnPause(WritableMap event) {
        // The event reaches JavaScript under the name onPause, addressed by this view's id.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onPause", event);
    }

    public void callingOnPlay(WritableMap event) {
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onPlay", event);
    }

    public void initBackButton() {
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public void setSubtitleSelected(String title) {
        // Relabels the item at subtitleIndex 0, the first item added when subtitles exist.
        popupMenu.getMenu().getItem(subtitleIndex).setTitle("زیرنویس - " + title);
    }

    public void setQualitySelected(String title) {
        // With two items the quality item is at qualityIndex 1; with only one item, 1 minus a size
        // of 1 gives 0.
        if (popupMenu.getMenu().size() > 1) {
            popupMenu.getMenu().getItem(qualityIndex).setTitle("کیفیت - " + title);
        } else {
            popupMenu.getMenu().getItem(qualityIndex - popupMenu.getMenu().size()).setTitle("کیفیت - " + title);
        }
    }

    /**
     * Stops playback and resets its state, releases this view's player, ends the frame loop, and
     * gives back the screen-on flag and system UI.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(playerView!=null){
            playerView.getPlayer().stop(true);
        }
        // Releases ownPlayer, not the static player, because a newer view may have replaced the
        // static reference.
        ownPlayer.release();
        playerStatus=false;
        isActive=false;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The inflated layout is removed so the detached view no longer holds the player UI.
        removeView(videoPlayerLayout);
    }

    /**
     * Pauses the PlayerView's own rendering as well as playback; needs playerView to be set.
     */
    public static void onPausePlayer(){
        playerView.onPause();
        playerView.getPlayer().setPlayWhenReady(false);
    }
    public static void onResumePlayer(){
        playerView.onResume();
        playerView.getPlayer().setPlayWhenReady(true);
    }

}
