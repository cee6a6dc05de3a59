/*
 * Receives the two results of the ringtone-setting service, success and error, and takes no action
 * on either.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116838$SetRingtoneReceiver extends BroadcastReceiver {
       final Radio116838 activity;

       /**
        * Built in the activity's onStart, which registers it for both actions; onStop unregisters
        * it and drops the reference.
        */
       public Radio116838$SetRingtoneReceiver(Radio116838 activity) {
           super();
           this.activity = activity;
       }

       @Override
       public void onReceive(Context context, Intent intent) {
           String action = intent.getAction();

           // Neither result needs any handling here.
           if (!"com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
               "com.brivitro.classic.SetRingtoneService.ERROR".equals(action);
           }
       }
   }
