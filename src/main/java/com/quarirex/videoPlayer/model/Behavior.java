/*
 * Holds playback options from the config: autostart, mute, preload, repeat and a type string.
 */
package com.quarirex.videoPlayer.model;

public class Behavior {
    /**
     * The Boolean wrappers leave an absent option null rather than false, so readers must handle
     * null.
     */
    Boolean autostart;
    Boolean mute;
    Boolean preload;
    Boolean repeat;
    String type;

    public Boolean getAutostart() {
        return autostart;
    }

    public void setAutostart(Boolean autostart) {
        this.autostart = autostart;
    }

    public Boolean getMute() {
        return mute;
    }

    public void setMute(Boolean mute) {
        this.mute = mute;
    }

    public Boolean getPreload() {
        return preload;
    }

    public void setPreload(Boolean preload) {
        this.preload = preload;
    }

    public Boolean getRepeat() {
        return repeat;
    }

    public void setRepeat(Boolean repeat) {
        this.repeat = repeat;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
