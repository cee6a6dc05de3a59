/*
 * Restarts the refresh schedule of the holder's radio by cancelling any pending refresh before
 * scheduling a new one.
 */
package com.brivitro.classic;

final class ScheduleRefresh
        implements Runnable
{

    @Override
    public final void run()
    {
        holder.radio.cancelRefresh();
        holder.radio.scheduleRefresh();
    }

    ScheduleRefresh(RadioHolder radioholder)
    {
        holder = radioholder;
    }

    final RadioHolder holder;
}
