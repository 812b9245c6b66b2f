/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Plays its sources side by side: it offers the track groups of all of them. */
public class MergingMediaSource implements MediaSource {
    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public TrackGroupArray prepareSource() throws IOException {
        List<TrackGroup> groups = new ArrayList<>();
        for (MediaSource source : mediaSources) {
            TrackGroupArray array = source.prepareSource();
            for (int i = 0; i < array.length; i++) {
                groups.add(array.get(i));
            }
        }
        return new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }
}
