/*
 * Handles a broadcast by calling Radio116829.usesAudioCache(), and does nothing with the result
 * that call returns.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116829$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio116829 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio116829.usesAudioCache();
    }
}
