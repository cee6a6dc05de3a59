package com.brivitro.classic;

final class ProgressUpdateRunnable2 implements Runnable {
	ProgressUpdateRunnable2(Radio116827 activity) {
		pRoot = activity;
	}

	@Override
	public void run() {
		if (pRoot.audioService == null) return;

		// Without a seek bar only the time text updates, and the next tick is posted on
		// timeCurrentView.
		if(pRoot.seekBar == null)
		{
			int position = pRoot.audioService.getPosition();
			
			if(position != -1)
				pRoot.setTime(TimeFormatter.format(position));
			else
				pRoot.setTime("0:00");

			// The next update is posted after 1000 ms only while playing, so the updates stop on
			// pause or stop.
			if (pRoot.audioService.isPlaying())
				pRoot.timeCurrentView.postDelayed(pRoot.progressUpdater, 1000);			
		}
		else
		{
			int position = pRoot.audioService.getPosition();

			if(position != -1) {
				pRoot.seekBar.setProgress(position);
				pRoot.setTime(TimeFormatter.format(position));
			} else {
				pRoot.seekBar.setProgress(position);
				pRoot.setTime("0:00");
			}

			if (pRoot.audioService.isPlaying())
				pRoot.seekBar.postDelayed(pRoot.progressUpdater, 1000);
		}
	}
	
    private Radio116827 pRoot;

}
