/*
 * Holds display options read from the config: colour, language, and whether to show the title and
 * description.
 */
package com.quarirex.videoPlayer.model;

public class Appearance {

    /**
     * The Boolean wrappers let an absent setting stay null instead of defaulting to false.
     */
    String color;
    Boolean displayTitle;
    Boolean displaydescription;
    String lang;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Boolean getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(Boolean displayTitle) {
        this.displayTitle = displayTitle;
    }

    public Boolean getDisplaydescription() {
        return displaydescription;
    }

    public void setDisplaydescription(Boolean displaydescription) {
        this.displaydescription = displaydescription;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
