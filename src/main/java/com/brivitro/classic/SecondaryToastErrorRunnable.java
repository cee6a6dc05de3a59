package com.brivitro.classic;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user that track info could not be loaded.
 */
final class SecondaryToastErrorRunnable implements Runnable {
    private final Radio116842 r__toasting;

    SecondaryToastErrorRunnable(Radio116842 toasting) {
        super();
        r__toasting = toasting;
    }

    @Override
    public final void run() {
        r__toasting.removeDialog(3);
        Toast.makeText(r__toasting, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
