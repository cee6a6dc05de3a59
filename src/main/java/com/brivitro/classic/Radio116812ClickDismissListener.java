/*
 * Clears the activity's showingTrackInfo flag on any dialog button click; the button index i is
 * ignored, so every button behaves the same.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116812ClickDismissListener
        implements DialogInterface.OnClickListener
{
    Radio116812ClickDismissListener( final Radio116812 activity )
    {
        this.activity = activity;
    }


    final Radio116812 activity;


    public final void onClick( final DialogInterface dialogInterface, final int i )
    {
        activity.showingTrackInfo = false;
    }

}
