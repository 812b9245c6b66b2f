/*
 * Builds and shows a dialog of video quality choices, taken from the formats the track selector
 * has mapped to renderer 0. show collects each format's height and bitrate into two parallel
 * lists, and renderQuality adds one button per pair to the inflated layout. Tapping a button caps
 * the selector's maximum video bitrate at that format's bitrate, reports the label to
 * VideoPlayerView, reapplies the immersive flags and dismisses the dialog. The Auto button caps at
 * the largest listed bitrate instead. One AlertDialog instance per QualityView is reused, with its
 * content view replaced on each show.
 */
package com.quarirex.videoPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.quarirex.cinemamarket.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QualityView extends LinearLayout {
    Context playerContext;
    Activity activity;
    /**
     * Built from getContext() when the view is constructed. renderQuality sets a freshly inflated
     * content view on it each time.
     */
    AlertDialog dialogQuality = new AlertDialog.Builder(getContext()).create();
    DefaultTrackSelector trackSelector;
    VideoPlayerView videoPlayerView;


    public QualityView(Context context, Activity activity, DefaultTrackSelector trackSelector, VideoPlayerView videoPlayerView) {
        super(context);
        this.activity = activity;
        this.trackSelector = trackSelector;
        this.playerContext = context;
        this.videoPlayerView = videoPlayerView;
    }


    public void show() {
        // Every put uses the same two list objects as key and value, and the map is cleared before
        // each, so it ends up with a single entry holding all heights and bitrates.
        HashMap<ArrayList<String>, ArrayList<Integer>> quality = new HashMap<>();
        ArrayList<String> qualityHeights = new ArrayList<>();
        ArrayList<Integer> qualityBitrates = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // Before the selector has mapped any tracks, show does nothing and no dialog appears.
        if (mappedTrackInfo != null) {
            // i indexes the track groups of renderer 0, the video renderer.
            for (int i = 0; i < mappedTrackInfo.getTrackGroups(0).length; i++) {
                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(0);
                // j indexes the formats within group i, and the two lists stay paired by position.
                // For example, formats of 720 at 2500000 and 480 at 1200000 give heights
                // ["720","480"] and bitrates [2500000,1200000].
                for (int j = 0; j < trackGroupArray.get(i).length; j++) {
                    qualityHeights.add(Integer.toString(trackGroupArray.get(i).getFormat(j).height));
                    qualityBitrates.add(trackGroupArray.get(i).getFormat(j).bitrate);
                }
                quality.clear();
                quality.put(qualityHeights, qualityBitrates);
            }
            // Also reached when renderer 0 has no groups. The map is then empty, and the dialog
            // shows only the Auto and close buttons.
            renderQuality(quality);
        }
    }

    private void renderQuality(HashMap<ArrayList<String>, ArrayList<Integer>> quality) {
        View view = activity.getLayoutInflater().inflate(R.layout.quality_layout, null);

        LinearLayout layout = view.findViewById(R.id.quality_content);
        Button qualityAuto = view.findViewById(R.id.quality_auto);
        Button closeQuality = view.findViewById(R.id.close_quality);

        qualityAuto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the map built by this show call, so Auto always uses the
                // list shown in this dialog.
                setAutoQuality(quality);
            }
        });

        closeQuality.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogQuality.dismiss();
            }
        });

        for (Map.Entry<ArrayList<String>, ArrayList<Integer>> entry : quality.entrySet()) {
            ArrayList<String> heights = entry.getKey();
            ArrayList<Integer> bitrates = entry.getValue();
            for (int i = 0; i < heights.size(); i++) {
                Button button = new Button(playerContext);
                Typeface typeface = ResourcesCompat.getFont(playerContext, R.font.iransans);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.setMargins(0, 5, 0, 5);
                button.setLayoutParams(param);
                button.setText("کیفیت " + heights.get(i));
                // Ids run from 0 to n-1 as list positions; they are not generated view ids.
                button.setId(i);
                button.setBackgroundColor(getResources().getColor(R.color.status_bar_color));
                button.setTextColor(Color.WHITE);
                button.setTypeface(typeface);
                // A copy of the loop counter, because the anonymous listener can only capture
                // effectively final locals; it ties each button to its own height and bitrate.
                int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeQuality(heights.get(index), bitrates.get(index));
                    }
                });
                layout.addView(button);
            }
        }
        dialogQuality.setView(view);
        // Back presses and outside taps do not close the dialog; only close, Auto or a quality
        // button dismisses it.
        dialogQuality.setCancelable(false);
        dialogQuality.show();
    }

    /**
     * Auto uses the highest bitrate of the first entry as the cap, so every listed track can be
     * chosen; with an empty map the cap stays 0.
     */
    private void setAutoQuality(HashMap<ArrayList<String>, ArrayList<Integer>> quality) {
        Integer maxQuality = 0;
        Iterator<Map.Entry<ArrayList<String>, ArrayList<Integer>>> entries = quality.entrySet().iterator();
        if (entries.hasNext()) {
            Map.Entry<ArrayList<String>, ArrayList<Integer>> entry = entries.next();
            maxQuality = Collections.max(entry.getValue());
        }
        DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters()
                .setMaxVideoBitrate(maxQuality)
                .build();
        trackSelector.setParameters(parameters);
        videoPlayerView.setQualitySelected("خودکار");
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialogQuality.dismiss();
    }

    /**
     * Both values arrive as Object. The bitrate goes through String.valueOf and then parseInt, so
     * an Integer 1200000 becomes the int cap 1200000, and the selector may pick any video track at
     * or below it.
     */
    private void changeQuality(Object height, Object bitrate) {
        int maxBitrate = Integer.parseInt(String.valueOf(bitrate));
        DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters()
                .setMaxVideoBitrate(maxBitrate)
                .build();
        trackSelector.setParameters(parameters);
        // The label sent is the height string, for example "720", not the bitrate.
        videoPlayerView.setQualitySelected(height.toString());
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialogQuality.dismiss();
    }
}
