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
			int i = radio.audioService.getCurrentPosition();
			// A position of -1 still goes to the seek bar, but the label shows "0:00".
			if (i != -1)
			{
				radio.seekBar.setProgress(i);
				Radio116825.access$6300(radio, Radio116825.access$2800(i));
			} else
			{
				radio.seekBar.setProgress(i);
				Radio116825.access$6300(radio, "0:00");
			}
			// Reschedules every 1000 ms only while playing, so the loop ends on pause or stop.
			if (radio.audioService.isPlaying())
				radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
		} else
		{
			Radio116825.access$3800();
			int j = radio.audioService.getCurrentPosition();
			if (j != -1)
				Radio116825.access$6300(radio, Radio116825.access$2800(j));
			else
				Radio116825.access$6300(radio, "0:00");
			if (radio.audioService.isPlaying())
				radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
		}
	}
}
