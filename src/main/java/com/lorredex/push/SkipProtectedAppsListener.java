/*
 * Saves the checkbox state under skipProtectedAppsMessage each time it changes, through the
 * supplied editor.
 */
package com.lorredex.push;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class SkipProtectedAppsListener implements CompoundButton.OnCheckedChangeListener {

    final AdpPushClient client;
    final SharedPreferences.Editor editor;

    SkipProtectedAppsListener(AdpPushClient client, SharedPreferences.Editor editor) {
        this.client = client;
        this.editor = editor;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        editor.putBoolean("skipProtectedAppsMessage", isChecked);
        // apply() writes to disk in the background and returns at once, so the UI thread is not
        // blocked on each toggle.
        editor.apply();
    }
}
