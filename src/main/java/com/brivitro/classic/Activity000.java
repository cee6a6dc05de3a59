package com.brivitro.classic;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The app's home screen: one row a station, with its label (activity_000_labels) and its icon
 * (activity_000_icons). A tap opens the station of the same index in activity_000_classes.
 */
public class Activity000 extends SherlockListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StyledListAdapter adapter = new StyledListAdapter(this);
        adapter.setIcons(new DrawableLoader(new LruDrawableCache(this), this));
        adapter.setItems(getResources().getStringArray(R.array.activity_000_labels));
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView list, View row, int position, long id) {
        ActivityLauncher.launchActivityByName(this,
                getResources().getStringArray(R.array.activity_000_classes)[position],
                String.valueOf(list.getItemAtPosition(position)));
    }
}
