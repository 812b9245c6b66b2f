package com.quarirex.videoPlayer.model;

/**
 * One sidecar subtitle of the player config: its file and language.
 */
public class Subtitle {
    String src;
    String srclang;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSrclang() {
        return srclang;
    }

    public void setSrclang(String srclang) {
        this.srclang = srclang;
    }
}
