package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the {@link AudioCacheService}.
 * @see AudioCacheService
 */
public class Radio116815$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio116815 activity;
	
	/**
	 * Every broadcast is accepted and leaves the activity unchanged.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
