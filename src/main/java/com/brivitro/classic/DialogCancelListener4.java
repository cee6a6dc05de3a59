/*
 * Clears showingTrackInfo on Radio116831 when the dialog it is attached to is cancelled, for
 * example by the back key.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener
{
    final Radio116831 radio;

    DialogCancelListener4(Radio116831 r)
    {
        this.radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        this.radio.showingTrackInfo = false;
    }
}
