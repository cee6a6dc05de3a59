/*
 * Copies the player's position to the seek bar and time text, and reposts radio.progressUpdater
 * every 1000 ms while playback runs, so the loop ends by itself once the player stops.
 */
package com.brivitro.classic;

final class ProgressUpdater2 implements Runnable
{
    ProgressUpdater2(final Radio116833 radio)
    {
    	this.radio = radio;
    }
    
    @Override
    public final void run()
    {
        // With no player bound nothing is updated and nothing is reposted, which ends the loop.
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                final int position = radio.audioService.getPosition();
                
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1)
                {
                	radio.seekBar.setProgress(position);
                	radio.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                	// ProgressBar clamps a negative progress to 0, so -1 puts the bar at its
                	// start.
                	radio.seekBar.setProgress(position);
                	radio.setTimeText("0:00");
                }

                // Reposting only while playing leaves the last position on screen when paused or
                // stopped; the loop has to be posted again to resume.
                if (radio.audioService.isPlaying())
                {
                	radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            }
            else
            {
            	// With no seek bar only the time text is updated, and the repost goes through
            	// timeCurrent.
                final int position = radio.audioService.getPosition();
                
                if (position != -1)
                {
                	radio.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                	radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying())
                {
                	radio.timeCurrent.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
    
    final Radio116833 radio;
}
