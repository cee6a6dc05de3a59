package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts of the audio cache service; currently nothing is shown for them.
 */
public class Radio116831$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio116831 activity;

    /**
     * Accepts every broadcast and changes nothing, so registering it has no visible effect.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
