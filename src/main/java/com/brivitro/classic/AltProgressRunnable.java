/*
 * Updates the seek bar and elapsed-time text from the service position, then reschedules itself
 * every second while playing.
 */
package com.brivitro.classic;

final class AltProgressRunnable
	implements Runnable
{
	final Radio116826 radio;

	AltProgressRunnable(Radio116826 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		if (radio.audioService == null)
			return;
		if (radio.seekBar != null)
		{
			int position = radio.audioService.getPosition();
			// A position of -1 shows "0:00"; the seek bar still receives -1.
			if (position != -1)
			{
				radio.seekBar.setProgress(position);
				radio.setTimeText(TimeFormatter.format(position));
			} else
			{
				radio.seekBar.setProgress(position);
				radio.setTimeText("0:00");
			}
			// Once playback stops nothing reposts, so the loop ends until it is started again.
			if (radio.audioService.isPlaying())
				radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
		} else
		{
			int position = radio.audioService.getPosition();
			if (position != -1)
				radio.setTimeText(TimeFormatter.format(position));
			else
				radio.setTimeText("0:00");
			if (radio.audioService.isPlaying())
				radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
		}
	}
}
