package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Cancelling dialog 2 marks track info as no longer shown.
 */
final class PrimaryDialogCancelListener implements DialogInterface.OnCancelListener {
    private final Radio116841 r__opener;

    PrimaryDialogCancelListener(Radio116841 opener) {
        super();
        r__opener = opener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        r__opener.showingTrackInfo = false;
    }
}
