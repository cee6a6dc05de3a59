/*
 * Receives the ringtone service's success and error broadcasts for the activity; onReceive reads
 * and compares the action but changes no state.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116835$SetRingtoneReceiver extends
        BroadcastReceiver {
	final Radio116835 radio;

	public Radio116835$SetRingtoneReceiver(Radio116835 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (!"com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.brivitro.classic.SetRingtoneService.ERROR".equals(action);
		}
	}
}
