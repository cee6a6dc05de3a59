/*
 * Receiver for the ringtone service's result broadcasts; onReceive reads the action and compares
 * it against the two ringtone result actions.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116823$SetRingtoneReceiver extends BroadcastReceiver{
	final Radio116823 activity;
	/**
	 * Built in onStart with the activity that registers it.
	 */
	public Radio116823$SetRingtoneReceiver(Radio116823 aActivity)
	{
		activity = aActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.brivitro.classic.SetRingtoneService.ERROR".equals(action);
		}
	}
}
