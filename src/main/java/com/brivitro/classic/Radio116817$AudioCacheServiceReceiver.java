package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive reads the activity reference and changes nothing for any broadcast.
 */
public class Radio116817$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio116817 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio116817 radio = this.activity;
	}
}
