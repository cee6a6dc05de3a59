/*
 * Ticker for Radio116839's playback position. Each run reads the service position, updates the
 * seek bar if one exists and the shown time, then reposts progressUpdater after 1000 ms while the
 * service plays.
 */
package com.brivitro.classic;

final class ProgressUpdateAltRunnable2 implements Runnable {
    final Radio116839 radio;

    ProgressUpdateAltRunnable2(Radio116839 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no service bound the chain ends and nothing is reposted.
        if (this.radio.audioService == null) return;
        if (this.radio.seekBar != null) {
            int pos = this.radio.audioService.getPosition();
            // -1 gives the text 0:00; any other value goes through TimeFormatter.
            if (pos != -1) {
                this.radio.seekBar.setProgress(pos);
                String elapsed = TimeFormatter.format(pos);
                this.radio.showCurrentTime(elapsed);
            } else {
                this.radio.seekBar.setProgress(pos);
                String zero = "0:00";
                this.radio.showCurrentTime(zero);
            }
            // Once playback stops the chain ends until progressUpdater is posted again.
            if (this.radio.audioService.isPlaying()) {
                this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
            }
        } else {
            int pos2 = this.radio.audioService.getPosition();
            if (pos2 != -1) {
                String elapsed2 = TimeFormatter.format(pos2);
                this.radio.showCurrentTime(elapsed2);
            } else {
                String zero2 = "0:00";
                this.radio.showCurrentTime(zero2);
            }
            if (this.radio.audioService.isPlaying()) {
                // With no seek bar the delay is posted through currentTimeView.
                this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
            }
        }
    }
}
