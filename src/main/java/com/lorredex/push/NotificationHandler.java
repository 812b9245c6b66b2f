package com.lorredex.push;

import androidx.core.app.NotificationCompat;

/**
 * Default handler: every notification is shown, every open launches its activity, and there is no
 * activity override. Subclass it to change any of these.
 */
public class NotificationHandler {
	/***
	 * Called when a notification is received by SDK. Implement it to modify
	 * incoming native notification
	 * 
	 * @see ChabokNotification
	 *
	 * @param notification
	 *            the notification received by SDK, with all automatic
	 *            modifications applied to it
	 * @param builder
	 *            NotificationCompat.Builder to get context and customize
	 * @return whether the notification should be sent to notification center
	 *         or not. In case you decided not to have this notification
	 *         displayed, do other actions
	 * 
	 * */
	public boolean buildNotification(ChabokNotification notification, NotificationCompat.Builder builder) {
		// Returning false suppresses display; the caller must then handle the notification some
		// other way.
		return true;
	}

	/***
	 *
	 * Implement to customize default action for opening a notification
	 * 
	 * @see ChabokNotification
	 * 
	 * @param notification
	 *            clicked notification
	 * @param action
	 *            selected action
	 * @return whether to open the activity contained in the notification or not
	 * 
	 */
	public boolean notificationOpened(ChabokNotification notification, ChabokNotificationAction action) {
		// Returning false stops the activity contained in the notification from opening.
		return true;
	}

	/***
	 * 
	 * Implement to override intent sent to specific activity from notification
	 * when it is opened by user. This should be followed by checking above
	 * notificationOpened method, when it returned true
	 * 
	 * @see ChabokNotification
	 * 
	 * @param notification
	 *            notification that is clicked by user
	 * @return Activity class to override default behavior of launching.
	 *         Particularly useful to when you need to pass objects inside intent
	 * 
	 */
	public Class getActivityClass(ChabokNotification notification) {
		// null means no override, so the default launch behaviour applies.
		return null;
	}
}
