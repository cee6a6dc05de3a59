/*
 * Listens for the ringtone service's result broadcasts. onReceive compares the action with
 * RINGTONE_SET and ERROR but changes no state and shows nothing in either case.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116840$SetRingtoneReceiver extends BroadcastReceiver
{

    final Radio116840 activity;

    public Radio116840$SetRingtoneReceiver(Radio116840 activity)
    {
        super();
        this.activity = activity;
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
