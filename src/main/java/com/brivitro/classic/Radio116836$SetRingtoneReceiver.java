/*
 * Receiver for the two ringtone service result actions that Radio116836 registers it for; both
 * branches are empty, so neither broadcast changes anything.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116836$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio116836 activity;
	
	/**
	 * Stores the activity passed by onStart.
	 */
	public Radio116836$SetRingtoneReceiver(Radio116836 radio) {
		activity = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
				        
	    if ("com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
	    }
	    else if ("com.brivitro.classic.SetRingtoneService.ERROR".equals(action)) {
	    }
	}
}
