package com.brivitro.classic;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a station's track list, one per playlist item, in the station's row layout: the
 * title in android.R.id.text1, the description in android.R.id.text2 (either may be left out),
 * and the current track's row activated.
 */
public final class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.context = context;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** An item without a title shows its URI. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayout, parent, false);
        AudioItem item = getItem(position);
        setText(row, android.R.id.text1, TextUtils.isEmpty(item.getTitle()) ? item.getUri() : item.getTitle());
        setText(row, android.R.id.text2, item.getDescription());
        row.setActivated(playlist.isCurrentIndex(position));
        return row;
    }

    private static void setText(View row, int id, String text) {
        TextView view = (TextView) row.findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }
}
