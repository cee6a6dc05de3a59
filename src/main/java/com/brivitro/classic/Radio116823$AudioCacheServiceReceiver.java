/*
 * Broadcast receiver whose onReceive calls the activity class's static cache-status check for each
 * broadcast it gets.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116823$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio116823 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio116823.isCacheStatusEnabled();
	}
}
