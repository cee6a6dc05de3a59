/*
 * Reads the playback service's position into the seek bar and time text, and while playing posts
 * the activity's positionUpdater again after one second. When playback stops, no repost is made
 * and the updates end until positionUpdater is posted again.
 */
package com.brivitro.classic;

final class Radio116813ProgressRunnable
        implements Runnable
{
    Radio116813ProgressRunnable( final Radio116813 activity )
    {
        this.activity = activity;
    }


    final Radio116813 activity;


    public final void run()
    {
        // Without a service nothing is updated or reposted.
        if ( activity.audioService != null )
        {
            if ( activity.seekBar != null )
            {
                final int position = activity.audioService.getPosition();

                // -1 means no position is known; the seek bar is still given -1 while the text
                // shows 0:00.
                if ( position != -1 )
                {
                    activity.seekBar.setProgress( position );
                    activity.setTimeText( TimeFormatter.format( position ) );
                }
                else
                {
                    activity.seekBar.setProgress( position );
                    activity.setTimeText( "0:00" );
                }

                if ( activity.audioService.isPlaying() )
                {
                    // Posting on a view runs the updater on the UI thread a second later, so every
                    // update stays on that thread.
                    activity.seekBar.postDelayed( activity.positionUpdater, 1000 );
                }
            }
            else
            {
                // Without a seek bar only the time text changes, and the repost goes through
                // currentTimeView, which this branch needs to be non-null.
                final int position = activity.audioService.getPosition();

                if ( position != -1 )
                {
                    activity.setTimeText( TimeFormatter.format( position ) );
                }
                else
                {
                    activity.setTimeText( "0:00" );
                }

                if ( activity.audioService.isPlaying() )
                {
                    activity.currentTimeView.postDelayed( activity.positionUpdater, 1000 );
                }
            }
        }
    }
}
