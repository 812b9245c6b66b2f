/*
 * Completes an InstallationTask's save: on either outcome it first posts the matching PushEvent on
 * the client's event bus, then hands the installation or the error to the task's callback.
 */
package com.lorredex.push;

final class InstallationSentCallback implements callbacks.VoidCallback {

   final InstallationTask task;

   InstallationSentCallback(InstallationTask task) {
      this.task = task;
   }

   @Override
   public void onSuccess() {
      task.client.eventBus.post(PushEvent.InstallationSuccessfullySent);
      task.callback.onSuccess(task.installation);
   }

   @Override
   public void onError(Throwable e) {
      task.client.eventBus.post(PushEvent.FailInstallationReq);
      task.callback.onFailure(e);
   }
}
