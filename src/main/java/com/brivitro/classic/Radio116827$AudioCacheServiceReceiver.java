package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache-service broadcasts, holding a reference to the activity.
 */
public class Radio116827$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio116827 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache events need no handling on this screen
    }
}
