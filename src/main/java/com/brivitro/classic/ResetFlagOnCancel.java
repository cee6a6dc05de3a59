/*
 * Clears showingTrackInfo on the activity when the dialog it listens to is cancelled; it ignores
 * which dialog that is.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class ResetFlagOnCancel
        implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    ResetFlagOnCancel(Radio116820 radio116820)
    {
        radio = radio116820;
    }

    final Radio116820 radio;
}
