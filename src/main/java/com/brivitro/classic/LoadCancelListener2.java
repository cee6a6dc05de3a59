/*
 * When its dialog is cancelled during a Radio116831 info fetch, cancels infoTask with
 * cancel(true), clears pendingItem and infoTask, and removes dialog 3. With no task running, it
 * does nothing.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener
{
    final Radio116831 radio;

    LoadCancelListener2(Radio116831 r)
    {
        this.radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (this.radio.infoTask != null)
        {
            this.radio.infoTask.cancel(true);
            this.radio.pendingItem = null;
            this.radio.infoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
