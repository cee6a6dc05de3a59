/*
 * Refreshes the playback position shown by Radio116814 once a second. It reads the service
 * position, sets the seek bar when one exists and always updates the time text. It then reposts
 * itself only while the service is playing.
 */
package com.brivitro.classic;

final class ProgressUpdater implements Runnable
{
	final Radio116814 radio;

	ProgressUpdater( Radio116814 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if ( radio.audioService != null )
		{
			if ( radio.seekBar != null )
			{
				final int position = radio.audioService.getPosition();

				// A position of -1 is shown as 0:00, though the seek bar still receives -1 as its
				// progress.
				if ( position != -1 )
				{
					radio.seekBar.setProgress( position );
					Radio116814.showTime( radio, Radio116814.formatPosition( position ) );
				}
				else
				{
					radio.seekBar.setProgress( position );
					Radio116814.showTime( radio, "0:00" );
				}

				// The repost happens only while playing, so a pause or stop ends the loop and
				// something must post the runnable again to restart it.
				if ( radio.audioService.isPlaying() )
					radio.seekBar.postDelayed( radio.progressUpdater, 1000L );
			}
			else
			{
				Radio116814.usesSeekBar();
				final int position = radio.audioService.getPosition();

				if ( position != -1 )
					Radio116814.showTime( radio, Radio116814.formatPosition( position ) );
				else
					Radio116814.showTime( radio, "0:00" );

				// With no seek bar the next tick is posted through currentTimeView instead.
				if ( radio.audioService.isPlaying() )
					radio.currentTimeView.postDelayed( radio.progressUpdater, 1000L );
			}
		}
	}
}
