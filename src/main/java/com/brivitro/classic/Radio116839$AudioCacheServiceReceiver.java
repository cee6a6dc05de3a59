/*
 * Broadcast receiver that keeps an activity field and does nothing with any intent it receives.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116839$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio116839 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
