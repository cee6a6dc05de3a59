package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Cancelling dialog 2 marks track info as no longer shown.
 */
final class SecondaryDialogCancelListener implements DialogInterface.OnCancelListener {
    private final Radio116842 r__opener;

    SecondaryDialogCancelListener(Radio116842 opener) {
        super();
        r__opener = opener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        r__opener.showingTrackInfo = false;
    }

}
