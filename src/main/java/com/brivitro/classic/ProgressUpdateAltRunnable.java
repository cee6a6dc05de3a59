package com.brivitro.classic;

final class ProgressUpdateAltRunnable implements Runnable {
	ProgressUpdateAltRunnable(Radio116828 activity) {
		pRoot = activity;
	}

	@Override
	public void run() {
		if (pRoot.audioService == null) return;

		// Without a seek bar only the time text updates, and the next tick goes through
		// currentTimeView.
		if(pRoot.seekBar == null)
		{
			int position = pRoot.audioService.getPosition();
			
			if(position != -1)
				pRoot.setTimeText(TimeFormatter.format(position));
			else
				pRoot.setTimeText("0:00");

			// progressTicker is reposted after 1000 ms only while playing, so the updates end on
			// pause or stop.
			if (pRoot.audioService.isPlaying())
				pRoot.currentTimeView.postDelayed
(pRoot.progressTicker, 1000);			
		}
		else
		{
			int position = pRoot.audioService.getPosition();

			if(position != -1) {
				pRoot.seekBar.setProgress(position);
				pRoot.setTimeText(TimeFormatter.format(position));
			} else {
				pRoot.seekBar.setProgress(position);
				pRoot.setTimeText("0:00");
			}

			if (pRoot.audioService.isPlaying())
				pRoot.seekBar.postDelayed(pRoot.progressTicker, 1000);
		}
	}
	
    private Radio116828 pRoot;

}
