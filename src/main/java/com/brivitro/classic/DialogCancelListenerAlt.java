/*
 * Clears showingTrackInfo on Radio116832 when the dialog it is attached to is cancelled, for
 * example by the back key.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogCancelListenerAlt implements DialogInterface.OnCancelListener
{
    final Radio116832 radio;

    DialogCancelListenerAlt(Radio116832 r)
    {
        this.radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        this.radio.showingTrackInfo = false;
    }
}
