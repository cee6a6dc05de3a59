/*
 * Refreshes the playback position display while the service plays. It moves the seek bar when
 * there is one and always sets the time text, then reposts radio.progressTicker one second later
 * on the seek bar or, without one, on timeCurrentView.
 */
package com.brivitro.classic;

final class ProgressTicker
        implements Runnable
{

    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // A position of -1 shows 0:00 as text, yet the seek bar is still given -1.
                if (position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(Radio116820.formatTime(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // Once playback stops, nothing reposts, so the ticking must be started again from
                // outside.
                if (radio.audioService.isPlaying())
                {
                    radio.seekBar.postDelayed(radio.progressTicker, 1000L);
                }
            } else
            {
                int position = radio.audioService.getPosition();
                if (position != -1)
                {
                    radio.setTimeText(Radio116820.formatTime(position));
                } else
                {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    radio.timeCurrentView.postDelayed(radio.progressTicker, 1000L);
                }
            }
        }
    }

    ProgressTicker(Radio116820 radio116820)
    {
        radio = radio116820;
    }

    final Radio116820 radio;
}
