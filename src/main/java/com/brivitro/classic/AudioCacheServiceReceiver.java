/*
 * Broadcast receiver that holds an activity field but takes no action for any intent it receives.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio116833 radio;

	@Override
	public void onReceive(
			Context context,
			Intent intent) {
	}
}
