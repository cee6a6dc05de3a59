package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 stops the metadata task; with no task nothing happens and the dialog stays.
 */
final class PrimaryCancelTaskListener implements DialogInterface.OnCancelListener {
    private final Radio116841 r__opener;

    PrimaryCancelTaskListener(Radio116841 opener) {
        super();
        r__opener = opener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (r__opener.metadataTask != null) {
            r__opener.metadataTask.cancel(true);
            r__opener.startRefreshTimer();
            r__opener.stopRefreshTimer();
            r__opener.removeDialog(3);
        }
    }
}
