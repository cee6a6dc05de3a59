/*
 * A receiver for the two broadcasts from the ringtone-setting service, registered in onStart and
 * unregistered in onStop; it takes no action on either outcome.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116812$SetRingtoneReceiver extends BroadcastReceiver
{

    final Radio116812 activity;

    public Radio116812$SetRingtoneReceiver(Radio116812 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // nothing to report once the ringtone is set
        }
        else
        if ("com.brivitro.classic.SetRingtoneService.ERROR".equals(action))
        {
            // errors are not reported here
        }
    }
}
