/*
 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
 * unregistered in onStop, it matches both actions but takes no action on either.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116829$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio116829 activity;

    public Radio116829$SetRingtoneReceiver(Radio116829 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.brivitro.classic.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
