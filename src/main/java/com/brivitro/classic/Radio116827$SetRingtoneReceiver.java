/*
 * Receives the ringtone-set and ringtone-error broadcasts that the screen registers in onStart,
 * and takes no action on either.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116827$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio116827 activity;

    public Radio116827$SetRingtoneReceiver(Radio116827 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ringtone results need no handling on this screen
    }
}
