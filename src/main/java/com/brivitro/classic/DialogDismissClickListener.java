/*
 * Clears showingTrackInfo on Radio116831 when any button of its dialog is clicked; the which
 * argument is ignored.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener
{
    final Radio116831 radio;

    DialogDismissClickListener(Radio116831 r)
    {
        this.radio = r;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.radio.showingTrackInfo = false;
    }
}
