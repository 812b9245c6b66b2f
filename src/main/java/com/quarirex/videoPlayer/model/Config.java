/*
 * Plain bean for the player's config: each field has a getter and a setter and no logic, so every
 * field stays null until it is set.
 */
package com.quarirex.videoPlayer.model;

import java.util.List;

/**
 * The player config prop: "stream" or another type (a teaser), title, source and subtitles, with
 * the appearance and behaviour options.
 */
public class Config {
    /**
     * The fields are package-private, so code in this package can set them without going through
     * the setters.
     */
    String type;
    String title;
    String src;
    /**
     * Stays null, not an empty list, when no subtitles are set.
     */
    List<Subtitle> subtitles;
    Appearance appearance;
    Behavior behavior;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getSubtitles.
     */
    public void setSubtitles(List<Subtitle> subtitles) {
        this.subtitles = subtitles;
    }

    public Appearance getAppearance() {
        return appearance;
    }

    public void setAppearance(Appearance appearance) {
        this.appearance = appearance;
    }

    public Behavior getBehavior() {
        return behavior;
    }

    public void setBehavior(Behavior behavior) {
        this.behavior = behavior;
    }
}
