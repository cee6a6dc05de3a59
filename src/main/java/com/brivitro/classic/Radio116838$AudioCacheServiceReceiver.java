/*
 * A broadcast receiver whose onReceive does nothing with any intent it is given.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116838$AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio116838 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
   }
}
