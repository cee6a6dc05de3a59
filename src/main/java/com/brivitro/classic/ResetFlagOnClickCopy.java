/*
 * Clears showingTrackInfo on the Radio116821 activity for any dialog click, whatever the dialog
 * and button index passed in.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class ResetFlagOnClickCopy
        implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    ResetFlagOnClickCopy(Radio116821 radio116821)
    {
        radio = radio116821;
    }

    final Radio116821 radio;
}
