/*
 * When the dialog is cancelled, cancels the pending task with interruption allowed, forgets the
 * pending item and removes dialog 3.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class Radio116813CancelTaskListener
        implements DialogInterface.OnCancelListener
{
    Radio116813CancelTaskListener( final Radio116813 activity )
    {
        this.activity = activity;
    }


    final Radio116813 activity;


    public final void onCancel( final DialogInterface dialogInterface )
    {
        // With no pending task this does nothing, so repeated cancels have no effect.
        if ( activity.pendingTask != null )
        {
            activity.pendingTask.cancel( true );
            activity.pendingItem = null;
            activity.pendingTask = null;
            activity.removeDialog( 3 );
        }
    }

}
