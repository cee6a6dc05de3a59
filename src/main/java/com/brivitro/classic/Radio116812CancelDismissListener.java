/*
 * Clears the activity's showingTrackInfo flag whenever the dialog it is attached to is cancelled,
 * for example by the back key.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116812CancelDismissListener
        implements DialogInterface.OnCancelListener
{
    Radio116812CancelDismissListener( final Radio116812 activity )
    {
        this.activity = activity;
    }


    final Radio116812 activity;


    public final void onCancel( final DialogInterface dialogInterface )
    {
        activity.showingTrackInfo = false;
    }
}
