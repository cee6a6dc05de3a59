/*
 * A broadcast receiver whose onReceive does nothing, so every intent delivered to it is dropped
 * and its activity field is not read.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116840$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio116840 activity;
    @Override
    public void onReceive(Context context, Intent extra) {
    }
}
