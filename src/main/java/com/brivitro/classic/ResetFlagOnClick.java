/*
 * Clears showingTrackInfo on any click in the dialog it is attached to; both the dialog and the
 * button index are ignored.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class ResetFlagOnClick
        implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    ResetFlagOnClick(Radio116820 radio116820)
    {
        radio = radio116820;
    }

    final Radio116820 radio;
}
