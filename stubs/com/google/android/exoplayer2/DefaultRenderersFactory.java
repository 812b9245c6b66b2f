/* Stand-in for ExoPlayer 2.10 (a media renderer; the served versions lack the 2.10 calls the code makes). No decoding. */
package com.google.android.exoplayer2;

import android.content.Context;

/** The renderers (video, audio, text) of a player; the track selector maps tracks to them in that order. */
public class DefaultRenderersFactory implements RenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
