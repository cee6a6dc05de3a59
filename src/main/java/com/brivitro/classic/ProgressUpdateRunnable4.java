/*
 * Shows the player's current position and reposts radio.positionUpdater every 1000 ms, but only
 * while the audio service reports playing, so the updates stop when playback stops or pauses. With
 * a seek bar present, the position goes into the bar and the time text. Without one, refreshState
 * runs each tick and the repost goes through currentTimeView. Nothing happens, and nothing is
 * reposted, while audioService is null.
 */
package com.brivitro.classic;

final class ProgressUpdateRunnable4 implements Runnable
{
    final Radio116832 radio;

    ProgressUpdateRunnable4(Radio116832 r)
    {
        this.radio = r;
    }

    @Override
    public final void run()
    {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int pos = this.radio.audioService.getPosition();
                // A position of -1 shows as 0:00; the seek bar still receives -1, which
                // ProgressBar clamps to its minimum of 0.
                if (pos != -1) {
                    this.radio.seekBar.setProgress(pos);
                    String timeStr = this.radio.formatTime(pos);
                    this.radio.setTimeText(timeStr);
                } else {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                this.radio.refreshState();
                int pos = this.radio.audioService.getPosition();
                if (pos != -1) {
                    String timeStr = this.radio.formatTime(pos);
                    this.radio.setTimeText(timeStr);
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // This branch posts through currentTimeView, so that view must be non-null
                    // whenever there is no seek bar.
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
