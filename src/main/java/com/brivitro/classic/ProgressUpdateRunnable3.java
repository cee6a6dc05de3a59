/*
 * Shows the playback position on a Radio116829 screen as seek-bar progress and time text, and
 * while the service plays, posts progressUpdater to run again after 1000 ms.
 */
package com.brivitro.classic;

final class ProgressUpdateRunnable3 implements Runnable {
    final Radio116829 radio;

    ProgressUpdateRunnable3(Radio116829 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no service bound there is nothing to show, and no further update is posted.
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            boolean hasPosition = (position != -1);

            // A position of -1 is shown as 0:00 instead of a formatted time.
            if (hasPosition) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(Radio116829.formatTime(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }

            // Once playback stops or pauses, nothing is posted, so the updates end until
            // progressUpdater is posted again.
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            }
        } else {
            // With no seek bar, only the time text updates, and rescheduling goes
            // through currentTimeView.
            int position = radio.audioService.getPosition();
            boolean hasPosition = (position != -1);

            if (hasPosition) {
                radio.setTimeText(Radio116829.formatTime(position));
            } else {
                radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
