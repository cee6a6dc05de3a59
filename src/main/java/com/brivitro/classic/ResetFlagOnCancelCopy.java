/*
 * Clears showingTrackInfo on the Radio116821 activity when its dialog is cancelled, ignoring the
 * dialog argument.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class ResetFlagOnCancelCopy
        implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    ResetFlagOnCancelCopy(Radio116821 radio116821)
    {
        radio = radio116821;
    }

    final Radio116821 radio;
}
