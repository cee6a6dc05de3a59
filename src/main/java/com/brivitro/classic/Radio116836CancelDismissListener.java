/*
 * When the track-info dialog is cancelled, mShowingTrackInfo is cleared so the activity no longer
 * counts it as shown.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116836CancelDismissListener
    implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.mShowingTrackInfo = false;
    }

    Radio116836CancelDismissListener(Radio116836 activity)
    {
        this.activity = activity;
    }

    final Radio116836 activity;
}
