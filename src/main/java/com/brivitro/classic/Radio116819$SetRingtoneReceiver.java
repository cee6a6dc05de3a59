/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the radio
 * activity. onReceive compares the action against both names but changes no state.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116819$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio116819 activity;

	
	public Radio116819$SetRingtoneReceiver(final Radio116819 radio) {
		super();
		activity = radio;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action;

		action = intent.getAction();
		if (!"com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.brivitro.classic.SetRingtoneService.ERROR".equals(action);
		}
	}
}
