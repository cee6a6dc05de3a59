package com.brivitro.classic;

import android.view.View;

final class Radio116836BlinkTask
    implements Runnable
{

    @Override
    public final void run()
    {
        if(activity.mTimeCurrentView != null)
        {
            // Toggles between VISIBLE and INVISIBLE; this task never reposts itself, so each blink
            // needs another post.
            if(activity.mBlinkVisible)
                activity.mTimeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.mTimeCurrentView.setVisibility(View.INVISIBLE);
            activity.mBlinkVisible = !activity.mBlinkVisible;
        }
    }

    Radio116836BlinkTask(Radio116836 activity)
    {
        this.activity = activity;
    }

    final Radio116836 activity;
}
