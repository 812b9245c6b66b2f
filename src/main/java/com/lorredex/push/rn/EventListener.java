/*
 * Callback contract for receiving a push message.
 */
package com.lorredex.push.rn;

import com.lorredex.push.PushMessage;

public interface EventListener {
    void onEvent(PushMessage message);
}
