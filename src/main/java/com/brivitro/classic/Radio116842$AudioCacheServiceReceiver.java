/*
 * Broadcast receiver for the radio activity; each broadcast only triggers a call to
 * Radio116842.isCacheEnabled.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116842$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio116842 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Radio116842.isCacheEnabled();
  }
}
