/*
 * Receives broadcasts for the radio activity and ignores them, since onReceive has an empty body.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116819$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio116819 activity;


	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
