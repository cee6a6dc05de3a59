/*
 * Wraps a startActivity call so it can be posted or run later. The context and intent given at
 * construction are used unchanged.
 */
package com.brivitro.classic;

import android.content.Context;
import android.content.Intent;

public final class StartActivityTask
    implements Runnable
{

    public StartActivityTask(Context context, Intent intent)
    {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run()
    {
        context.startActivity(intent);
    }

    private final Context context;
    private final Intent intent;
}
