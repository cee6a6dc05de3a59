/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the radio
 * activity; neither action changes anything on screen.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116817$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio116817 activity;

	public Radio116817$SetRingtoneReceiver(Radio116817 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
			;
		}

	}
}
