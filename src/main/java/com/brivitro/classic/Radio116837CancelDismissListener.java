/*
 * When the track-info dialog is cancelled, showingTrackInfo is cleared so the activity no longer
 * counts it as shown.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116837CancelDismissListener
    implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    Radio116837CancelDismissListener(Radio116837 activity)
    {
        this.activity = activity;
    }

    final Radio116837 activity;
}
