/*
 * When its dialog is cancelled while Radio116832 has a metadataTask, cancels that task with
 * cancel(true), updates the track-info view, clears the track info and removes dialog 3. Otherwise
 * it does nothing.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class LoadCancelListenerAlt implements DialogInterface.OnCancelListener
{
    final Radio116832 radio;

    LoadCancelListenerAlt(Radio116832 r)
    {
        this.radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (this.radio.metadataTask != null)
        {
            this.radio.metadataTask.cancel(true);
            this.radio.updateTrackInfoView();
            this.radio.clearTrackInfo();
            this.radio.removeDialog(3);
        }
    }
}
