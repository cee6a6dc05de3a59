package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116822ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio116822 activity;

    Radio116822ProgressCancelListener(Radio116822 radio116822) {
        activity = radio116822;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no currentTask pending this does nothing. Otherwise the task is interrupted and
        // dialog 3 is removed.
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            Radio116822.clearPendingItem(activity);
            Radio116822.clearCurrentTask(activity);
            activity.removeDialog(3);
        }
    }
}
