/*
 * Declares a broadcast receiver for the radio activity that keeps a package-visible reference to
 * it and defines no constructor of its own.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive changes nothing for any broadcast.
 */
public class Radio116817$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio116817 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
