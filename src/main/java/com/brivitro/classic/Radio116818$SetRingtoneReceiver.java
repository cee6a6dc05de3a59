/*
 * Receives the ringtone service's set and error broadcasts, registered by the activity in onStart.
 * onReceive only compares the action string and changes no state or view.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116818$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio116818 activity;

	public Radio116818$SetRingtoneReceiver(Radio116818 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.brivitro.classic.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
			"com.brivitro.classic.SetRingtoneService.ERROR".equals(action);
		}
	}

}
