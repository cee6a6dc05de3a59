/*
 * Removes dialog 3 from Radio116832 and shows the unable_to_get_track_info toast for the long
 * duration; Toast needs a thread with a Looper.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable
{
    final Radio116832 radio;

    TrackInfoErrorRunnableAlt(Radio116832 r)
    {
        this.radio = r;
    }

    @Override
    public final void run()
    {
        this.radio.removeDialog(3);
        Toast.makeText(
                this.radio,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG
        ).show();
    }
}
