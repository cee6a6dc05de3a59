/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio116834 between its
 * onStart and onStop. onReceive compares the action but updates neither the activity nor the
 * screen.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116834$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio116834 activity;

	public Radio116834$SetRingtoneReceiver(Radio116834 activityRef) {
		this.activity = activityRef;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.brivitro.classic.SetRingtoneService.ERROR".equals(action);
		}
	}
}
