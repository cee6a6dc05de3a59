/*
 * Copies the audio service's playback position into the seek bar and the elapsed-time text,
 * formatted by TimeFormatter. It then reposts positionUpdater after 1000 ms while playback
 * continues. If no audio service is bound, nothing is updated and no repost happens.
 */
package com.brivitro.classic;

final class Radio116837ProgressTask
    implements Runnable
{

    Radio116837ProgressTask(Radio116837 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if(activity.audioService != null)
        {
            if(activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time. The seek bar still
                // receives the -1.
                if(position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else
                {
                    activity.seekBar.setProgress(position);
                    activity.setTimeText("0:00");
                }
                // The repost happens only while playing, so a pause or stop ends the one-second
                // chain until something posts it again.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            } else
            {
                // With no seek bar, only the text is updated, and currentTimeView carries the
                // repost.
                int position = activity.audioService.getPosition();
                if(position != -1)
                    activity.setTimeText(TimeFormatter.format(position));
                else
                    activity.setTimeText("0:00");
                if(activity.audioService.isPlaying())
                    activity.currentTimeView.postDelayed(activity.positionUpdater, 1000L);
            }
        }
    }

    final Radio116837 activity;
}
