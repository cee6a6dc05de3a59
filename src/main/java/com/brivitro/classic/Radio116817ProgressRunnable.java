/*
 * Refreshes the seek bar and the time text from the service position. While playing, it posts
 * timeUpdater again after 1000 ms, so it repeats once a second until playback stops. Without a
 * seek bar the text still updates and the repost goes through timeCurrentView. While audioService
 * is null nothing runs and the chain ends.
 */
package com.brivitro.classic;

import android.widget.SeekBar;

/**
 * Helper-{@link Runnable} for updating the progress bar.
 */
final class Radio116817ProgressRunnable implements Runnable {

    /**
     * Outer instance.
     */
    final Radio116817 radio;

    /**
     * C'tor.
     */
    Radio116817ProgressRunnable(Radio116817 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        final AudioService service = this.radio.audioService;
        if (service != null) {
            SeekBar seekBar = this.radio.seekBar;
            if (seekBar != null) {
                final int position = service.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted, and the bar is
                // still given -1.
                if (position != -1) {
                    seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                // Reposting only while playing ends the chain on pause or stop, and a new post is
                // needed to restart it.
                if (service.isPlaying()) {
                    seekBar.postDelayed(this.radio.timeUpdater, 1000);
                }
            } else {
                final int position = service.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (service.isPlaying()) {
                    // timeCurrentView must not be null here, since it carries the repost.
                    this.radio.timeCurrentView.postDelayed(this.radio.timeUpdater, 1000);
                }
            }
        }
    }
}
