/*
 * Copies the audio service's playback position into the seek bar and current-time text, then
 * reposts itself while playing. Nothing happens when the service is null.
 */
package com.brivitro.classic;

final class ProgressUpdateRunnable implements Runnable {
    final Radio116824 radio;

    ProgressUpdateRunnable(Radio116824 radio116824) {
        radio = radio116824;
    }

    @Override
    public void run() {
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            int positionMs = radio.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the text shows 0:00 instead of a
            // formatted -1.
            if (positionMs != -1) {
                radio.seekBar.setProgress(positionMs);
                radio.setTimeText(TimeFormatter.format(positionMs));
            } else {
                radio.seekBar.setProgress(positionMs);
                radio.setTimeText("0:00");
            }

            // Reposts itself every 1000 ms only while isPlaying() is true. Once it turns false, updates
            // stop until the runnable is posted again.
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.progressUpdater, 1000);
            }
        } else {
            // Without a seek bar only the text is updated, and the repost goes through
            // timeCurrentView. That view is dereferenced when playing, so it must be non-null
            // whenever seekBar is null.
            int positionMs = radio.audioService.getPosition();
            if (positionMs != -1) {
                radio.setTimeText(TimeFormatter.format(positionMs));
            } else {
                radio.setTimeText("0:00");
            }

            // As above, the loop continues only while playing.
            if (radio.audioService.isPlaying()) {
                radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
            }
        }
    }
}
