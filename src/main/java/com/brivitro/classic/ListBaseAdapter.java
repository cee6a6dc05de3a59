package com.brivitro.classic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of text rows (android.R.layout.simple_list_item_1), the base of StyledListAdapter.
 */
public class ListBaseAdapter extends BaseAdapter {
    protected final Context context;
    private final List<CharSequence> items = new ArrayList<CharSequence>();

    public ListBaseAdapter(Context context) {
        this.context = context;
    }

    public void setItems(CharSequence... items) {
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
        notifyDataSetChanged();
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
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(items.get(position));
        return row;
    }
}
