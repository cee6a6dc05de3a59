package com.brivitro.classic;

/**
 * Updates the elapsed time while playing; it posts itself again every second.
 */
final class SecondaryProgressUpdater implements Runnable {
    private final Radio116842 r__secondary;

    SecondaryProgressUpdater(Radio116842 secondary) {
        super();
        r__secondary = secondary;
    }

    @Override
    public void run()
    {
        if (r__secondary.audioService != null) {
            if (r__secondary.seekBar != null) {
                int position = r__secondary.audioService.getPosition();
                // -1 means there is no position; the timer then shows "0:00".
                if (position != -1) {
                    r__secondary.seekBar.setProgress(position);
                    Radio116842.updateTimeText(r__secondary, Radio116842.formatPosition(position));
                }
                else {
                    r__secondary.seekBar.setProgress(position);
                    Radio116842.updateTimeText(r__secondary, "0:00");
                }

                // Rescheduling only while playing, so paused or stopped playback ends the loop.
                if (r__secondary.audioService.isPlaying()) {
                    // Posting through a view puts the next run on the UI thread.
                    r__secondary.seekBar.postDelayed(r__secondary.progressUpdater, 1000L);
                }
            }
            else {
                Radio116842.isSeekBarEnabled();
                int position = r__secondary.audioService.getPosition();
                if (position != -1) {
                    Radio116842.updateTimeText(r__secondary, Radio116842.formatPosition(position));
                }
                else {
                    Radio116842.updateTimeText(r__secondary, "0:00");
                }

                if (r__secondary.audioService.isPlaying()) {
                    r__secondary.timeCurrentView.postDelayed(r__secondary.progressUpdater, 1000L);
                }
            }
        }
    }
}
