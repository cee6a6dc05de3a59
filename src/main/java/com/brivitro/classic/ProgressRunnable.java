package com.brivitro.classic;

final class ProgressRunnable
	implements Runnable
{
	final Radio116825 radio;

	ProgressRunnable(Radio116825 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		if (radio.audioService == null)
			return;
		if (radio.seekBar != null)
		{
			int i = radio.audioService.getPosition();
			// A position of -1 still goes to the seek bar, but the label shows "0:00".
			if (i != -1)
			{
				radio.seekBar.setProgress(i);
				radio.setTimeText(TimeFormatter.format(i));
			} else
			{
				radio.seekBar.setProgress(i);
				radio.setTimeText("0:00");
			}
			// Reschedules every 1000 ms only while playing, so the loop ends on pause or stop.
			if (radio.audioService.isPlaying())
				radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
		} else
		{
			int j = radio.audioService.getPosition();
			if (j != -1)
				radio.setTimeText(TimeFormatter.format(j));
			else
				radio.setTimeText("0:00");
			if (radio.audioService.isPlaying())
				radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
		}
	}
}
