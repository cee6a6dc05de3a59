package com.brivitro.classic;

final class Radio116836BlinkTask
    implements Runnable
{

    @Override
    public final void run()
    {
        if(activity.mTimeCurrentView != null)
        {
            // Toggles between VISIBLE (0) and INVISIBLE (4); this task never reposts itself, so
            // each blink needs another post.
            if(activity.mBlinkVisible)
                activity.mTimeCurrentView.setVisibility(0);
            else
                activity.mTimeCurrentView.setVisibility(4);
            activity.mBlinkVisible = !activity.mBlinkVisible;
        }
    }

    Radio116836BlinkTask(Radio116836 activity)
    {
        this.activity = activity;
    }

    final Radio116836 activity;
}
