package com.brivitro.classic;

final class Radio116837BlinkTask
    implements Runnable
{

    @Override
    public final void run()
    {
        if(activity.currentTimeView != null)
        {
            // Toggles between VISIBLE (0) and INVISIBLE (4); this task never reposts itself, so
            // each blink needs another post.
            if(activity.blinkVisible)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    Radio116837BlinkTask(Radio116837 activity)
    {
        this.activity = activity;
    }

    final Radio116837 activity;
}
