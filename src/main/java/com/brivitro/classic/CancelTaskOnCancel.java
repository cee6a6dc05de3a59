package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Cancels the current task with interruption allowed, then restores the now-playing view and
 * closes dialog 3.
 */
final class CancelTaskOnCancel
        implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no current task, cancelling the dialog does nothing else.
        if (radio.currentTask != null)
        {
            radio.currentTask.cancel(true);
            Radio116820.updateNowPlaying(radio);
            Radio116820.hideRefreshIndicator(radio);
            radio.removeDialog(3);
        }
    }

    CancelTaskOnCancel(Radio116820 radio116820)
    {
        radio = radio116820;
    }

    final Radio116820 radio;
}
