/*
 * Closes progress dialog 3 and shows a long toast saying track info could not be fetched.
 * LoadCallback runs it on error.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class Radio116836ErrorToastTask
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Radio116836ErrorToastTask(Radio116836 activity)
    {
        this.activity = activity;
    }

    final Radio116836 activity;
}
