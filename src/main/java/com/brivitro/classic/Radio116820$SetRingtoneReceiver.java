/*
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService for Radio116820, which
 * registers it in onStart and unregisters it in onStop; onReceive only compares the action and
 * changes nothing in the activity.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116820$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio116820 activity;

    public Radio116820$SetRingtoneReceiver(Radio116820 activity1)
    {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.brivitro.classic.SetRingtoneService.ERROR".equals(action);
        }
    }
}
