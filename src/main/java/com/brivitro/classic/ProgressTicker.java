package com.brivitro.classic;

/**
 * Refreshes the seek bar and time text once, then posts itself again after one second only while
 * playback is playing, so the loop stops on pause or stop.
 */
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
                int i = radio.audioService.getPosition();
                // A position of -1 shows "0:00" in place of the text built from the position; the
                // seek bar still receives -1.
                if (i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText(Radio116820.formatTime(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    radio.seekBar.postDelayed(radio.progressTicker, 1000L);
                }
            } else
            {
                // Without a seek bar, the repeat is posted on timeCurrentView instead.
                int k = radio.audioService.getPosition();
                if (k != -1)
                {
                    radio.setTimeText(Radio116820.formatTime(k));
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
