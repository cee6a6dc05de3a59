package com.brivitro.classic;

final class Radio116837ReadyTask
    implements Runnable
{

    Radio116837ReadyTask(Radio116837 activity, AudioItem audioItem, StreamInfo streamInfo)
    {
        this.activity = activity;
        item = audioItem;
        loaded = streamInfo;
    }

    @Override
    public final void run()
    {
        // Order matters: drop dialog 3, fill fields from the loaded info, show dialog 2, then
        // put the item's address on the title line.
        activity.removeDialog(3);
        activity.applyTrackInfo(item, loaded);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.setTrackTitle(item.getUri());
    }

    final Radio116837 activity;
    final AudioItem item;
    final StreamInfo loaded;
}
