/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast, using radio as
 * the context.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class ToastTrackInfoError
        implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    ToastTrackInfoError(Radio116820 radio116820)
    {
        radio = radio116820;
    }

    final Radio116820 radio;
}
