/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts; onReceive compares the
 * action against both names but changes nothing in the activity for either.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116824$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio116824 activity;

    public Radio116824$SetRingtoneReceiver(Radio116824 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.brivitro.classic.SetRingtoneService.ERROR".equals(action);
        }

    }
}
