/*
 * Shows Radio116842's playback position through updateTimeText on each run and posts
 * radio.progressUpdater again one second later while the service reports playing. With a seek bar
 * it also moves the bar. Without one it updates only the text and posts on timeCurrentView. A
 * position of -1 shows 0:00.
 */
package com.brivitro.classic;

final class SecondaryProgressUpdater implements Runnable {
    private final Radio116842 radio;

    SecondaryProgressUpdater(Radio116842 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void run()
    {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio116842.updateTimeText(radio, Radio116842.formatPosition(position));
                }
                else {
                    // The seek bar receives -1 unchanged, while the text falls back to 0:00.
                    radio.seekBar.setProgress(position);
                    Radio116842.updateTimeText(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // A run that finds the service not playing posts nothing, which ends the
                    // one-second loop.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            }
            else {
                Radio116842.isSeekBarEnabled();
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    Radio116842.updateTimeText(radio, Radio116842.formatPosition(position));
                }
                else {
                    Radio116842.updateTimeText(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Without a seek bar the delayed post goes through timeCurrentView, which must
                    // then be non-null.
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
