/*
 * Shows the playback service's position on the seek bar and in the current time text. While the
 * service is playing, it schedules positionUpdater to run again one second later. A position of -1
 * shows 0:00. When there is no seek bar, only the text changes and the repost goes through
 * currentTimeView.
 */
package com.brivitro.classic;

final class Radio116835ProgressRunnable implements Runnable {
    final Radio116835 radio;

    Radio116835ProgressRunnable(Radio116835 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int p = this.radio.audioService.getPosition();
                if (p != -1) {
                    this.radio.seekBar.setProgress(p);
                    this.radio.setCurrentTimeText(TimeFormatter.format(p));
                } else {
                    // ProgressBar clamps negative progress to 0, so with -1 the bar sits at its
                    // start.
                    this.radio.seekBar.setProgress(p);
                    this.radio.setCurrentTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Once playback stops or pauses nothing is reposted, so the ticking ends until
                    // positionUpdater is posted again.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar, only the time text is updated, reposting
                // through currentTimeView.
                int p = this.radio.audioService.getPosition();
                if (p != -1) {
                    this.radio.setCurrentTimeText(TimeFormatter.format(p));
                } else {
                    this.radio.setCurrentTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // This branch dereferences currentTimeView without a check, so it requires
                    // that view to be set.
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
