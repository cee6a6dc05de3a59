/*
 * Clears showingTrackInfo on Radio116832 when any button of its dialog is clicked, whichever
 * button it is.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogDismissClickListenerAlt implements DialogInterface.OnClickListener
{
    final Radio116832 radio;

    DialogDismissClickListenerAlt(Radio116832 r)
    {
        this.radio = r;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.radio.showingTrackInfo = false;
    }
}
