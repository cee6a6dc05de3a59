/*
 * A broadcast receiver holding a reference to the player activity, whose onReceive ignores every
 * intent it is given.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116812$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio116812 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // cache events need no handling here
    }
}
