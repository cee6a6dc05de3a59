/*
 * Clears the activity's showingTrackInfo flag whenever the attached dialog is cancelled, for
 * example with the back key.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116813CancelDismissListener
        implements DialogInterface.OnCancelListener
{
    Radio116813CancelDismissListener( final Radio116813 activity )
    {
        this.activity = activity;
    }


    final Radio116813 activity;


    public final void onCancel( final DialogInterface dialogInterface )
    {
        activity.showingTrackInfo = false;
    }
}
