/*
 * One progress tick for Radio116828: it reads the service position, shows it as text and, when a
 * seek bar exists, as progress, then reposts progressTicker one second later while the service is
 * playing, so ticks stop once playback stops.
 */
package com.brivitro.classic;

final class ProgressUpdateAltRunnable implements Runnable {
	ProgressUpdateAltRunnable(Radio116828 activity) {
		radio = activity;
	}

	@Override
	public void run() {
		// With no service there is no update and no repost.
		if (radio.audioService == null) return;

		// Without a seek bar only the time text updates, and the next tick goes through
		// currentTimeView.
		if(radio.seekBar == null)
		{
			int position = radio.audioService.getPosition();
			
			// A position of -1 shows 0:00 instead of a formatted time.
			if(position != -1)
				radio.setTimeText(TimeFormatter.format(position));
			else
				radio.setTimeText("0:00");

			if (radio.audioService.isPlaying())
				radio.currentTimeView.postDelayed
(radio.progressTicker, 1000);			
		}
		else
		{
			int position = radio.audioService.getPosition();

			if(position != -1) {
				radio.seekBar.setProgress(position);
				radio.setTimeText(TimeFormatter.format(position));
			} else {
				radio.seekBar.setProgress(position);
				radio.setTimeText("0:00");
			}

			if (radio.audioService.isPlaying())
				radio.seekBar.postDelayed(radio.progressTicker, 1000);
		}
	}
	
    private Radio116828 radio;

}
