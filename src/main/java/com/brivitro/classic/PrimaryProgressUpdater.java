/*
 * Shows Radio116841's playback position on each run and posts radio.progressUpdater again one
 * second later while the service reports playing. With a seek bar it moves the bar and the time
 * text. Without one it updates buffering and the text only, posting on blinkView instead.
 */
package com.brivitro.classic;

final class PrimaryProgressUpdater implements Runnable {
    private final Radio116841 radio;

    PrimaryProgressUpdater(Radio116841 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setText(Radio116841.millisecondsToTimer(position));
                }
                else {
                    // A position of -1 is passed to the seek bar unchanged, while the text falls
                    // back to 0:00.
                    radio.seekBar.setProgress(position);
                    radio.setText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // A run that finds the service not playing posts nothing, which ends the
                    // one-second loop.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            }
            else {
                Radio116841.updateBuffering();
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setText(Radio116841.millisecondsToTimer(position));
                }
                else {
                    radio.setText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Without a seek bar the delayed post goes through blinkView, which must then
                    // be non-null.
                    radio.blinkView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
