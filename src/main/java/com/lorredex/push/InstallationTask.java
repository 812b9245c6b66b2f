package com.lorredex.push;

import android.os.AsyncTask;

/**
 * Starts the installation save off the main thread; the outcome arrives asynchronously through
 * InstallationCallback2.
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

      InstallationCallback2 cb = new InstallationCallback2(this);

      installer.save(cb, client.beforeSend());
      // True only means the save was started, not that it succeeded.
      return true;
   }

   @Override
   protected void onPostExecute(Boolean result) {
   }
}
