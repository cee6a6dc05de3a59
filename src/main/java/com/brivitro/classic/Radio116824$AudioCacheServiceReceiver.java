/*
 * Broadcast receiver with an empty onReceive: anything delivered to it is accepted and ignored,
 * and the activity reference it holds is never read here.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116824$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio116824 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
