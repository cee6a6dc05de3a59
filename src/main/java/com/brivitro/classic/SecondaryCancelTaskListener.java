package com.brivitro.classic;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 stops the metadata task; with no task nothing happens and the dialog stays.
 */
final class SecondaryCancelTaskListener implements DialogInterface.OnCancelListener {
    private final Radio116842 r__opener;

    SecondaryCancelTaskListener(Radio116842 opener) {
        super();
        r__opener = opener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (r__opener.metadataTask != null) {
            r__opener.metadataTask.cancel(true);
            Radio116842.clearCurrentItem(r__opener);
            Radio116842.clearMetadataTask(r__opener);
            r__opener.removeDialog(3);
        }
    }
}
