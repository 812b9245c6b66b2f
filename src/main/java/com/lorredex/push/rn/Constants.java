/*
 * Event names emitted to the JavaScript side.
 */
package com.lorredex.push.rn;

public class Constants {
    /*Actions Handles in javascript*/
    public static final String ACTION_CONNECTION_STATUS = "action_connection_status";
    public static final String NOTIFICATION_OPENED = "notificationOpened";
}
