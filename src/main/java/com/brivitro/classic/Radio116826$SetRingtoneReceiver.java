/*
 * Matches the two SetRingtoneService actions, RINGTONE_SET and ERROR, that the activity registers
 * it for in onStart; neither branch changes any state.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Broadcast receiver for SetRingtoneService status messages:
public class Radio116826$SetRingtoneReceiver extends BroadcastReceiver {
  
  final Radio116826 activity;
  
  public Radio116826$SetRingtoneReceiver(Radio116826 parentActivity) {
    activity = parentActivity;
  }
  
  @Override
  public void onReceive(Context context, final Intent intent) {
    final String action = intent.getAction();
    
    if ("com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.brivitro.classic.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
