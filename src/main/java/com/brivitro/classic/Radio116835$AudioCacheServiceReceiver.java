/*
 * Broadcast receiver that holds a Radio116835 field and ignores every intent it receives.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116835$AudioCacheServiceReceiver extends
        BroadcastReceiver {
	Radio116835 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
