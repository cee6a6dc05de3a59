/*
 * Receives the two result broadcasts of SetRingtoneService, RINGTONE_SET and ERROR, for the
 * activity it was built with. onReceive only compares the action names and changes no state.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116842$SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio116842 activity;

  public Radio116842$SetRingtoneReceiver(Radio116842 theActivity)
  {
    activity = theActivity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action))
    {
      "com.brivitro.classic.SetRingtoneService.ERROR".equals(action);
    }
  }
}
