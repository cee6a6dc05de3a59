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
                    Radio116820.setTimeText(radio, Radio116820.getSoundTypeName(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    Radio116820.setTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else
            {
                // Without a seek bar, the repeat is posted on timeCurrentView instead.
                Radio116820.savePlaybackPosition();
                int k = radio.audioService.getPosition();
                if (k != -1)
                {
                    Radio116820.setTimeText(radio, Radio116820.getSoundTypeName(k));
                } else
                {
                    Radio116820.setTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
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
