/*
 * Updates Radio116815's seek bar and time text from the service position and reposts
 * positionUpdater after 1000 ms while playing, so one post keeps the display ticking until
 * playback stops.
 */
package com.brivitro.classic;

final class ProgressUpdaterAlt implements Runnable
{
	final Radio116815 radio;

	ProgressUpdaterAlt( Radio116815 radio )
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

				// -1 from getPosition is treated as no position: the time reads 0:00 while the
				// seek bar is set to -1.
				if ( position != -1 )
				{
					radio.seekBar.setProgress( position );
					radio.setTimeText( TimeFormatter.format( position ) );
				}
				else
				{
					radio.seekBar.setProgress( position );
					radio.setTimeText( "0:00" );
				}

				// Posting through the seek bar here and through timeCurrentView below needs a view
				// to post on; the loop stops once isPlaying is false.
				if ( radio.audioService.isPlaying() )
					radio.seekBar.postDelayed( radio.positionUpdater, 1000L );
			}
			else
			{
				final int position = radio.audioService.getPosition();

				if ( position != -1 )
					radio.setTimeText( TimeFormatter.format( position ) );
				else
					radio.setTimeText( "0:00" );

				// This branch posts through timeCurrentView.
				if ( radio.audioService.isPlaying() )
					radio.timeCurrentView.postDelayed( radio.positionUpdater, 1000L );
			}
		}
	}
}
