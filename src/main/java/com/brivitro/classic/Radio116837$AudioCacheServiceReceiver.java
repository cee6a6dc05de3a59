/*
 * Receives broadcasts and does nothing with them, because onReceive has an empty body and so
 * ignores every intent.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116837$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio116837 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
