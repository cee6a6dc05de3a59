package com.brivitro.classic;

/**
 * Updates the elapsed time while playing; it posts itself again every second.
 */
final class PrimaryProgressUpdater implements Runnable {
    private final Radio116841 r__primary;

    PrimaryProgressUpdater(Radio116841 primary) {
        super();
        r__primary = primary;
    }

    @Override
    public void run() {
        if (r__primary.audioService != null) {
            if (r__primary.seekBar != null) {
                int position = r__primary.audioService.getPosition();
                // -1 means there is no position; the timer then shows "0:00".
                if (position != -1) {
                    r__primary.seekBar.setProgress(position);
                    r__primary.setText(Radio116841.millisecondsToTimer(position));
                }
                else {
                    r__primary.seekBar.setProgress(position);
                    r__primary.setText("0:00");
                }

                // Rescheduling only while playing, so paused or stopped playback ends the loop.
                if (r__primary.audioService.isPlaying()) {
                    // Posting through a view puts the next run on the UI thread.
                    r__primary.seekBar.postDelayed(r__primary.progressUpdater, 1000L);
                }
            }
            else {
                Radio116841.updateBuffering();
                int position = r__primary.audioService.getPosition();
                if (position != -1) {
                    r__primary.setText(Radio116841.millisecondsToTimer(position));
                }
                else {
                    r__primary.setText("0:00");
                }

                if (r__primary.audioService.isPlaying()) {
                    r__primary.blinkView.postDelayed(r__primary.progressUpdater, 1000L);
                }
            }
        }
    }
}
