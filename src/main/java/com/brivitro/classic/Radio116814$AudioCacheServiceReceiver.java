/*
 * Receives a broadcast and only calls Radio116814.usesAudioCache(), discarding its constant false,
 * so no state changes.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116814$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio116814 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio116814.usesAudioCache();
	}
}
