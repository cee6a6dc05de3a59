/*
 * When progress dialog 3 is cancelled, this stops the pending track-info request. It cancels the
 * task, clears the pending item and the task reference, and removes the dialog. If no task is
 * pending, nothing happens.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116836CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(activity.mTrackInfoTask != null)
        {
            activity.mTrackInfoTask.cancel(true);
            Radio116836.clearPendingItem(activity);
            Radio116836.clearTrackInfoTask(activity);
            activity.removeDialog(3);
        }
    }

    Radio116836CancelTaskListener(Radio116836 activity)
    {
        this.activity = activity;
    }

    final Radio116836 activity;
}
