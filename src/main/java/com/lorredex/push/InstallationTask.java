package com.lorredex.push;

import android.os.AsyncTask;

/**
 * Starts the installation save off the main thread; the outcome arrives asynchronously through
 * InstallationSentCallback.
 */
final class InstallationTask extends AsyncTask<Void, Void, Boolean> {

   final AdpPushClient client;
   final rest.RestModel installer;
   final Callback callback;
   final rest.Repository listener;

   InstallationTask(
         AdpPushClient client,
         rest.RestModel installer,
         Callback callback,
         rest.Repository listener) {
      this.client = client;
      this.installer = installer;
      this.callback = callback;
      this.listener = listener;
   }

   @Override
   protected Boolean doInBackground(Void... params) {

      InstallationSentCallback cb = new InstallationSentCallback(this);

      installer.save(cb, client.beforeSend());
      // True only means the save was started, not that it succeeded.
      return true;
   }

   @Override
   protected void onPostExecute(Boolean result) {
   }
}
