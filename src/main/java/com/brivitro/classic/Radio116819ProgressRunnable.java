package com.brivitro.classic;

import android.view.View;

/**
 * Helper-{@link Runnable} for updating the progress bar and the current time once a second.
 */
final class Radio116819ProgressRunnable implements Runnable {

    /**
     * Outer instance.
     */
    final Radio116819 radio;

    Radio116819ProgressRunnable(Radio116819 radio) {
        this.radio = radio;
    }

    /**
     * A position of -1 shows "0:00". Re-posts itself every 1000 ms, on the seek bar or else on the
     * time view, only while the service is playing; once playback stops the chain ends until it is
     * posted again.
     */
    @Override
    public final void run() {
        final AudioService service = this.radio.audioService;
        if (service != null) {
            final int position = service.getPosition();
            if (this.radio.seekBar != null) {
                this.radio.seekBar.setProgress(position);
            }
            this.radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            final View view = this.radio.seekBar != null ? this.radio.seekBar : this.radio.currentTimeView;
            if (service.isPlaying() && view != null) {
                view.postDelayed(this.radio.progressUpdater, 1000);
            }
        }
    }
}
