/*
 * Status events that the push client posts on its event bus, such as the two posted after an
 * installation save.
 */
package com.lorredex.push;

enum PushEvent {
   UpdatingInstallation,
   GotDeepLink,
   NotConnectedToPushTrackEvent,
   PublishDelivered,
   DismissedNotification,
   ClickedNotification,
   InstallationSuccessfullySent,
   NeedToSendWithFallbackRequest,
   FailInstallationReq,
   FailEventFallbackReq,
   ShownNotification,
   PublishInBackground
}
