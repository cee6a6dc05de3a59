/*
 * Receiver that the activity registers for the ringtone service's result broadcasts; it matches
 * the set and error actions, but neither branch changes anything.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {

	final Radio116833 radio;

    public SetRingtoneReceiver(Radio116833 activity) {
    	super();
    	radio = activity;
    }

	@Override
	public void onReceive(
			Context context,
			Intent intent) {
		String action = intent.getAction();
		if ("com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.brivitro.classic.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
