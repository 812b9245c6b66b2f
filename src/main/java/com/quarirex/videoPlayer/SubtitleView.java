/*
 * Shows a dialog listing the subtitle entries from a Config and applies the one chosen. show
 * inflates the layout, and renderContentSubtitle adds one button per entry of
 * config.getSubtitles(), plus handlers for turning subtitles off and for closing. The dialog is
 * then shown as non-cancelable. Choosing a language sets it as the track selector's preferred text
 * language and makes the player's exo_subtitles view visible. Choosing off only hides that view
 * and leaves the selector's parameters as they were.
 */
package com.quarirex.videoPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.quarirex.cinemamarket.R;
import com.quarirex.videoPlayer.model.Config;
import com.quarirex.videoPlayer.model.Subtitle;

public class SubtitleView extends LinearLayout {
    Activity activity;
    Context playerContext;
    DefaultTrackSelector trackSelector;
    FrameLayout videoPlayerLayout;
    VideoPlayerView videoPlayerView;
    /**
     * Created once per SubtitleView and reused; each show call gives it a new content view.
     */
    AlertDialog dialogSubtitle = new AlertDialog.Builder(getContext()).create();

    public SubtitleView(Context context, Activity activity, DefaultTrackSelector trackSelector,
                        VideoPlayerView videoPlayerView) {
        super(context);
        this.activity = activity;
        this.playerContext = context;
        this.trackSelector = trackSelector;
        this.videoPlayerView = videoPlayerView;
    }

    /**
     * This constructor and the next leave activity, trackSelector and videoPlayerView unset, so
     * show needs an instance made by the four-argument constructor.
     */
    public SubtitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SubtitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(Config config, FrameLayout videoPlayerLayout) {
        View view = activity.getLayoutInflater().inflate(R.layout.subtitle_layout, null);
        // The layout is passed in directly because the field is assigned only on the next line.
        // changeSubtitle reads the field later, on a tap, after it has been set.
        this.renderContentSubtitle(view, config, videoPlayerLayout);
        this.videoPlayerLayout = videoPlayerLayout;
        dialogSubtitle.setView(view);
        dialogSubtitle.setCancelable(false);
        dialogSubtitle.show();

    }

    private void renderContentSubtitle(View view, Config config, FrameLayout videoPlayerLayout) {
        LinearLayout layout = view.findViewById(R.id.subtitle_content);

        Button nonSubtitle = view.findViewById(R.id.non_subtitle);
        Button close = view.findViewById(R.id.close);
        // Looked up once and captured by the off handler; changeSubtitle does its own lookup
        // through the stored layout.
        View subtitlesView = videoPlayerLayout.findViewById(R.id.exo_subtitles);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSubtitle.dismiss();
            }
        });

        nonSubtitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                videoPlayerView.setSubtitleSelected("غیر فعال");
                // Hides the rendered subtitles without changing the selected text track, and
                // INVISIBLE keeps the view's space in the layout.
                subtitlesView.setVisibility(View.INVISIBLE);
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                dialogSubtitle.dismiss();
            }
        });

        for (int i = 0; i < config.getSubtitles().size(); i++) {
            Button button = new Button(this.playerContext);
            Typeface typeface = ResourcesCompat.getFont(this.playerContext, R.font.iransans);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 5, 0, 5);
            button.setLayoutParams(param);
            // The label is the entry's language code followed by a Persian word. The index
            // captured below points back to the same list entry.
            button.setText(config.getSubtitles().get(i).getSrclang() + " زیرنویس ");
            button.setId(i);
            button.setBackgroundColor(getResources().getColor(R.color.status_bar_color));
            button.setTextColor(Color.WHITE);
            button.setTypeface(typeface);
            int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is read again at click time, so the entry at this index is whatever
                    // config holds when the button is tapped.
                    changeSubtitle(config.getSubtitles().get(index));
                }
            });
            layout.addView(button);
        }
    }

    private void changeSubtitle(Subtitle subtitle) {
        View subtitleView = videoPlayerLayout.findViewById(R.id.exo_subtitles);
        DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters()
                .setPreferredTextLanguage(subtitle.getSrclang())
                .build();
        trackSelector.setParameters(parameters);
        // Undoes an earlier off choice, so picking a language after turning subtitles off shows
        // them again.
        if (subtitleView.getVisibility() == View.INVISIBLE) {
            subtitleView.setVisibility(View.VISIBLE);
        }
        videoPlayerView.setSubtitleSelected(subtitle.getSrclang());
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialogSubtitle.dismiss();
    }
}
