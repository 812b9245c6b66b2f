/*
 * Carries the client, model, callback and installation that InstallationSentCallback reads back
 * through this task when the save finishes.
 */
package com.lorredex.push;

import android.os.AsyncTask;

/**
 * Starts the installation save off the main thread; the outcome arrives asynchronously through
 * InstallationSentCallback.
 */
final class InstallationTask extends AsyncTask<Void, Void, Boolean> {

   final AdpPushClient client;
   final rest.RestModel model;
   final Callback callback;
   /**
    * This is the object passed to the callback's onSuccess once the save succeeds.
    */
   final rest.Repository installation;

   InstallationTask(
         AdpPushClient client,
         rest.RestModel model,
         Callback callback,
         rest.Repository installation) {
      this.client = client;
      this.model = model;
      this.callback = callback;
      this.installation = installation;
   }

   @Override
   protected Boolean doInBackground(Void... params) {

      // The returned true only means the save was started, so onPostExecute has nothing to do.
      model.save(new InstallationSentCallback(this), client.beforeSend());
      return true;
   }

   @Override
   protected void onPostExecute(Boolean result) {
   }
}
