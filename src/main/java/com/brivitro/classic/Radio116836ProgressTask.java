/*
 * Copies the audio service's playback position into the seek bar and the elapsed-time text. It
 * then reposts mProgressUpdater after 1000 ms while playback continues. If no audio service is
 * bound, nothing is updated and no repost happens.
 */
package com.brivitro.classic;

final class Radio116836ProgressTask
    implements Runnable
{

    Radio116836ProgressTask(Radio116836 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if(activity.mAudioService != null)
        {
            if(activity.mSeekBar != null)
            {
                int position = activity.mAudioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time. The seek bar still
                // receives the -1.
                if(position != -1)
                {
                    activity.mSeekBar.setProgress(position);
                    activity.setTimeText(activity.formatTime(position));
                } else
                {
                    activity.mSeekBar.setProgress(position);
                    activity.setTimeText("0:00");
                }
                // The repost happens only while playing, so a pause or stop ends the one-second
                // chain until something posts it again.
                if(activity.mAudioService.isPlaying())
                    activity.mSeekBar.postDelayed(activity.mProgressUpdater, 1000L);
            } else
            {
                // With no seek bar, only the text is updated, and mTimeCurrentView carries the
                // repost.
                int position = activity.mAudioService.getPosition();
                if(position != -1)
                    activity.setTimeText(activity.formatTime(position));
                else
                    activity.setTimeText("0:00");
                if(activity.mAudioService.isPlaying())
                    activity.mTimeCurrentView.postDelayed(activity.mProgressUpdater, 1000L);
            }
        }
    }

    final Radio116836 activity;
}
