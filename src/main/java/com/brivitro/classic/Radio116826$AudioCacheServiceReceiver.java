package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Broadcast receiver for audio cache service events:
public class Radio116826$AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio116826 activity;
  
  /**
   * Ignores every broadcast; this class never assigns activity.
   */
  @Override
  public void onReceive(Context context, final Intent intent) {
  }
}
