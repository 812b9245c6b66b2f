/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/** Told by the player of the track groups of the source it prepared. */
public abstract class TrackSelector {
    public abstract void selectTracks(TrackGroupArray trackGroups);
}
