/*
 * Receives the set-ringtone service's success and error broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop. Both actions are matched, but neither
 * changes anything on screen.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results broadcast by SetRingtoneService.
 */
public class Radio116831$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio116831 activity;

    public Radio116831$SetRingtoneReceiver(Radio116831 activity) {
        super();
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
