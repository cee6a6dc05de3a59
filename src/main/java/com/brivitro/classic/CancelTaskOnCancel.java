package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Cancels the current task with interruption allowed, then clears the pending item and the task
 * and closes dialog 3.
 */
final class CancelTaskOnCancel
        implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no current task, cancelling the dialog does nothing else.
        if (radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.pendingItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }

    CancelTaskOnCancel(Radio116820 radio116820)
    {
        radio = radio116820;
    }

    final Radio116820 radio;
}
