package com.brivitro.classic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of text rows (android.R.layout.simple_list_item_1), the base of StyledListAdapter. With
 * a DrawableLoader (setIcons), rows are activity_000_row and row n shows icon n of its icon array.
 */
public class ListBaseAdapter extends BaseAdapter {
    protected final Context context;
    private final List<CharSequence> items = new ArrayList<CharSequence>();
    private DrawableLoader icons;

    public ListBaseAdapter(Context context) {
        this.context = context;
    }

    public void setItems(CharSequence... items) {
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void setIcons(DrawableLoader icons) {
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(
                icons != null ? R.layout.activity_000_row : android.R.layout.simple_list_item_1, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(items.get(position));
        if (icons != null) {
            // The tag marks the icon the row waits for, so a late one for a recycled row is dropped.
            ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
            icon.setImageDrawable(null);
            icon.setTag(position);
            icons.load(position, new SoftDrawableTarget(icon, position));
        }
        return row;
    }
}
