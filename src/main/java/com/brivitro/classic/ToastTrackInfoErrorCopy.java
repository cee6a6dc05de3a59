/*
 * Closes dialog 3 on the Radio116821 activity and shows the unable_to_get_track_info message as a
 * long toast.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class ToastTrackInfoErrorCopy
        implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    ToastTrackInfoErrorCopy(Radio116821 radio116821)
    {
        radio = radio116821;
    }

    final Radio116821 radio;
}
