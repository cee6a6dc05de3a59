/*
 * Matches the ringtone service's success and error broadcasts but takes no action on either; the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116815$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio116815 activity;
					
	public Radio116815$SetRingtoneReceiver(Radio116815 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
		
		} else if ("com.brivitro.classic.SetRingtoneService.ERROR".equals(action)) {
		} 	
	}
}
