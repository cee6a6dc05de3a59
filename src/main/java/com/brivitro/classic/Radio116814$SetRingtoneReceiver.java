/*
 * Listens for the ringtone service's result and error broadcasts; onReceive compares the action
 * but changes no state for either action.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116814$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio116814 activity;

	public Radio116814$SetRingtoneReceiver(Radio116814 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (!"com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.brivitro.classic.SetRingtoneService.ERROR".equals(action);
		}
	}
}
