/*
 * Tells apart the ringtone-set and ringtone-error broadcasts, but both branches are empty, so
 * receiving either one changes nothing in the activity it holds.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116837$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio116837 activity;
    
    public Radio116837$SetRingtoneReceiver(Radio116837 act) {
        activity = act;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.brivitro.classic.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
