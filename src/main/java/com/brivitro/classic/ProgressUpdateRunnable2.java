/*
 * One progress tick for Radio116827: it formats the service position into the time text, mirrors
 * it on the seek bar if one exists, and while playing reposts progressUpdater after 1000 ms
 * through the seek bar or timeCurrentView.
 */
package com.brivitro.classic;

final class ProgressUpdateRunnable2 implements Runnable {
	ProgressUpdateRunnable2(Radio116827 activity) {
		radio = activity;
	}

	@Override
	public void run() {
		if (radio.audioService == null) return;

		if(radio.seekBar == null)
		{
			int position = radio.audioService.getPosition();
			
			// A position of -1 displays 0:00.
			if(position != -1)
				radio.setTime(TimeFormatter.format(position));
			else
				radio.setTime("0:00");

			if (radio.audioService.isPlaying())
				radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);			
		}
		else
		{
			int position = radio.audioService.getPosition();

			if(position != -1) {
				radio.seekBar.setProgress(position);
				radio.setTime(TimeFormatter.format(position));
			} else {
				radio.seekBar.setProgress(position);
				radio.setTime("0:00");
			}

			if (radio.audioService.isPlaying())
				radio.seekBar.postDelayed(radio.progressUpdater, 1000);
		}
	}
	
    private Radio116827 radio;

}
