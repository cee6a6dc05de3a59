/*
 * Broadcast receiver whose onReceive only calls Radio116834.isCacheEnabled, which returns false,
 * and changes nothing.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116834$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio116834 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio116834.isCacheEnabled();
	}
}
