/*
 * When the dialog is cancelled while a task is running, it cancels that task with interruption
 * allowed, refreshes the now-playing view, hides the progress indicator and removes dialog 3. With
 * no current task, it does nothing.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class CancelTaskOnCancelCopy
        implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (radio.currentTask != null)
        {
            radio.currentTask.cancel(true);
            Radio116821.updateNowPlaying(radio);
            Radio116821.hideProgressIndicator(radio);
            radio.removeDialog(3);
        }
    }

    CancelTaskOnCancelCopy(Radio116821 radio116821)
    {
        radio = radio116821;
    }

    final Radio116821 radio;
}
