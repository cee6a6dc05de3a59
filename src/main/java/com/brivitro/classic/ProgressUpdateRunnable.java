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
            int positionMs = radio.audioService.A();
            // A position of -1 means there is none, and the label then reads 0:00.
            if (positionMs != -1) {
                radio.seekBar.setProgress(positionMs);
                Radio116824.setTimeText(radio, Radio116824.formatTime(positionMs));
            } else {
                radio.seekBar.setProgress(positionMs);
                Radio116824.setTimeText(radio, "0:00");
            }

            // Reposts itself every 1000 ms only while B() is true. Once B() turns false, updates
            // stop until the runnable is posted again.
            if (radio.audioService.B()) {
                radio.seekBar.postDelayed(radio.progressUpdater, 1000);
            }
        } else {
            // Without a seek bar, the runnable reposts on timeCurrentView instead.
            Radio116824.syncPlaybackState();
            int positionMs = radio.audioService.A();
            if (positionMs != -1) {
                Radio116824.setTimeText(radio, Radio116824.formatTime(positionMs));
            } else {
                Radio116824.setTimeText(radio, "0:00");
            }

            if (radio.audioService.B()) {
                radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
            }
        }
    }
}
