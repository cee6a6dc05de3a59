/*
 * On cancel, stops a running info task with interruption allowed, drops the pending item and
 * removes dialog 3.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116812CancelTaskListener
        implements DialogInterface.OnCancelListener
{
    Radio116812CancelTaskListener( final Radio116812 activity )
    {
        this.activity = activity;
    }


    final Radio116812 activity;


    public final void onCancel( final DialogInterface dialogInterface )
    {
        // Nothing happens when no task is pending, so a second cancel has no effect.
        if ( activity.infoTask != null )
        {
            activity.infoTask.cancel( true );
            activity.trackItemPending = null;
            activity.infoTask = null;
            activity.removeDialog( 3 );
        }
    }

}
