/*
 * A broadcast receiver that holds a reference to the Radio116820 activity; its onReceive takes no
 * action for any intent.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116820$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio116820 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
