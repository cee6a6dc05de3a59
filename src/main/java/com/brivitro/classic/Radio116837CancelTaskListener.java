package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116837CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no pending task nothing happens; otherwise it is cancelled, the task and the pending
        // item are cleared and dialog 3 goes.
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }

    Radio116837CancelTaskListener(Radio116837 activity)
    {
        this.activity = activity;
    }

    final Radio116837 activity;
}
