/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

/** Maps each track group to the renderer of its kind: 0 video, 1 audio, 2 text. */
public abstract class MappingTrackSelector extends TrackSelector {
    private static final String[] RENDERER_TYPES = {"video/", "audio/", "text/"};
    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    @Override
    public void selectTracks(TrackGroupArray trackGroups) {
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[RENDERER_TYPES.length];
        for (int renderer = 0; renderer < RENDERER_TYPES.length; renderer++) {
            List<TrackGroup> groups = new ArrayList<>();
            for (int i = 0; i < trackGroups.length; i++) {
                // A group is placed by the prefix of its first Format's MIME type alone. ExoPlayer
                // instead asks each renderer which formats it supports.
                String mimeType = trackGroups.get(i).getFormat(0).sampleMimeType;
                if (mimeType != null && mimeType.startsWith(RENDERER_TYPES[renderer])) {
                    groups.add(trackGroups.get(i));
                }
            }
            rendererTrackGroups[renderer] = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        }
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups);
    }

    public static final class MappedTrackInfo {
        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }
}
