/*
 * Broadcast receiver whose onReceive only calls Radio116822.isCacheEnabled, which returns false,
 * leaving the activity unchanged.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116822$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio116822 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio116822.isCacheEnabled();
	}
}
