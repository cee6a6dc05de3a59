/*
 * Pushes the player's position into the seek bar and time text, and reposts radio.positionUpdater
 * once a second while the player is playing, so updates stop on their own when it is not.
 */
package com.brivitro.classic;

final class ProgressUpdaterAlt2 implements Runnable
{
    ProgressUpdaterAlt2(final Radio116834 radio)
    {
    	this.radio = radio;
    }
    
    @Override
    public final void run()
    {
        // With no player bound nothing is shown or reposted.
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                final int position = radio.audioService.getPosition();
                
                // -1 from getPosition is shown as "0:00"; any other value goes through formatTime.
                if (position != -1)
                {
                	radio.seekBar.setProgress(position);
                	radio.setTimeText(Radio116834.formatTime(position));
                }
                else
                {
                	// ProgressBar clamps a negative progress to 0, leaving the bar at its start.
                	radio.seekBar.setProgress(position);
                	radio.setTimeText("0:00");
                }

                // Without this check the loop would keep running after playback ends; a paused
                // player keeps its last shown time.
                if (radio.audioService.isPlaying())
                {
                	radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            }
            else
            {
            	Radio116834.isLoggingEnabled();
                // Without a seek bar only the time text is set, and the repost runs on
                // timeCurrentView.
                final int position = radio.audioService.getPosition();
                
                if (position != -1)
                {
                	radio.setTimeText(Radio116834.formatTime(position));
                }
                else
                {
                	radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying())
                {
                	radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
    
    final Radio116834 radio;
}
