/*
 * Broadcast receiver that holds an activity field but ignores every intent, since onReceive has an
 * empty body.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116818$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio116818 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
