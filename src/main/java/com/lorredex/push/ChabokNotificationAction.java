package com.lorredex.push;

/**
 * What the user did with a notification.
 */
public class ChabokNotificationAction {
    public enum ActionType {
        Opened,
        Dismissed,
        ActionTaken
    }

    public ActionType type;
    /** Id of the action button, for ActionTaken. */
    public String actionID;
    /** URL the action or the click opens, if any. */
    public String actionUrl;
}
