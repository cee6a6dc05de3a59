/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is started.
 * onReceive only reads the action and compares it with the two action names, leaving the activity
 * and its views unchanged.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116822$SetRingtoneReceiver extends BroadcastReceiver {
        final Radio116822 activity;

        public Radio116822$SetRingtoneReceiver(Radio116822 activity) {
            super();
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
