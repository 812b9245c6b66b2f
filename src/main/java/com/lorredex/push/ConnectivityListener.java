package com.lorredex.push;

import android.content.Context;
import android.content.Intent;

/**
 * Told of every change of the network connectivity.
 */
public interface ConnectivityListener {
    void onChange(Context context, Intent intent);
}
