package com.brivitro.classic;

import android.view.View;

final class Radio116837BlinkTask
    implements Runnable
{

    @Override
    public final void run()
    {
        if(activity.currentTimeView != null)
        {
            // Toggles between VISIBLE and INVISIBLE; this task never reposts itself, so each blink
            // needs another post.
            if(activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    Radio116837BlinkTask(Radio116837 activity)
    {
        this.activity = activity;
    }

    final Radio116837 activity;
}
