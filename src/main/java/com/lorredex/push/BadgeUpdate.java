package com.lorredex.push;

/**
 * The app badge count has changed.
 */
public class BadgeUpdate {
    private final int badge;

    public BadgeUpdate(int badge) {
        this.badge = badge;
    }

    public int getBadge() {
        return badge;
    }
}
