/*
 * When a button of the track-info dialog is clicked, mShowingTrackInfo is cleared so the activity
 * no longer counts it as shown.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116836ClickDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.mShowingTrackInfo = false;
    }

    Radio116836ClickDismissListener(Radio116836 activity)
    {
        this.activity = activity;
    }

    final Radio116836 activity;
}
