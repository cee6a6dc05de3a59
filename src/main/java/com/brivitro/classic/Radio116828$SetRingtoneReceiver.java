/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR actions, registered in the activity's
 * onStart and unregistered in onStop, with an onReceive that takes no action on either.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116828$SetRingtoneReceiver extends BroadcastReceiver {
  final Radio116828 activity;
  
  public Radio116828$SetRingtoneReceiver(Radio116828 activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    
    if ("com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.brivitro.classic.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
