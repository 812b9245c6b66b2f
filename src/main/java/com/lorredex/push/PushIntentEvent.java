package com.lorredex.push;

import android.content.Intent;

/**
 * A GCM message that arrived as an intent.
 */
public class PushIntentEvent {
    private final Intent intent;

    public PushIntentEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
