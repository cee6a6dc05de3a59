/*
 * Broadcast receiver tied to Radio116836 that, on any broadcast, only calls the static
 * isCacheEnabled check and changes no state.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116836$AudioCacheServiceReceiver extends 
BroadcastReceiver {
    Radio116836 activity;
    
	@Override
	public void onReceive(Context ctx, Intent intent) {
	    Radio116836.isCacheEnabled();
	}
}
