/*
 * Updates the seek bar and the current-time text from the audio service's position. While playback
 * runs, it reposts radio.progressTicker one second later, so the update repeats until playback
 * stops.
 */
package com.brivitro.classic;

final class Radio116816ProgressRunnable implements Runnable {

    final Radio116816 radio;

    Radio116816ProgressRunnable(Radio116816 r) {
        radio = r;
    }

    @Override
    public final void run() {
        // With no audio service nothing is updated and nothing is reposted, which ends the repeat.
        if (radio.audioService != null) {
            int position;
            if (radio.seekBar != null) {
                position = radio.audioService.getPosition();
                // For position -1 the time reads 0:00, while the seek bar is still set to -1.
                if (position == -1) {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime("0:00");
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter.format(position));
                }
                if (radio.audioService.isPlaying()) {
                    // When the service is not playing, no repost happens and the chain ends until
                    // the ticker is posted again.
                    radio.seekBar.postDelayed(radio.progressTicker, 1000L);
                }
            } else {
                // Without a seek bar, the tick reposts on currentTimeView instead.
                position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressTicker, 1000L);
                }
            }
        }
    }

}
