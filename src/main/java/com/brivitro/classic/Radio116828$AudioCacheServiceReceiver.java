/*
 * Broadcast receiver holding an activity reference whose onReceive does nothing with any intent.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116828$AudioCacheServiceReceiver extends BroadcastReceiver {

  Radio116828 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
