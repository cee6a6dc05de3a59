package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Any button on dialog 2 marks track info as no longer shown.
 */
final class SecondaryDialogClickListener implements DialogInterface.OnClickListener {
    private final Radio116842 r__opener;

    SecondaryDialogClickListener(Radio116842 opener) {
        super();
        r__opener = opener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        r__opener.showingTrackInfo = false;
    }
}
