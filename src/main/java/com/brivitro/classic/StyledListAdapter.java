package com.brivitro.classic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives each row a background by its position, so grouped rows get distinct top, middle and bottom
 * styles.
 */
public final class StyledListAdapter extends ListBaseAdapter {
    /**
     * 0 turns off position-based backgrounds, as does a cornerRadius of 0.
     */
    private int cornerMode = 0;
    private int cornerRadius = 3;
    private int defaultBackground = R.drawable.dash_list_selector_holo_light_000;
    private int stretchedTopBackground = R.drawable.selector_panel_list_top_when_stretched_000;
    private int stretchedMiddleBackground = R.drawable.selector_panel_list_middle_when_stretched_000;
    private int singleBackground = R.drawable.selector_panel_list_single_000;
    private int topBackground = R.drawable.selector_panel_list_top_000;
    private int middleBackground = R.drawable.selector_panel_list_middle_000;
    private int bottomBackground = R.drawable.selector_panel_list_bottom_000;
    /**
     * When true, no row gets the bottom background.
     */
    private boolean stretched;


    public StyledListAdapter(Context context) {
        super(context);
    }

    /**
     * Every path sets a background, since recycled rows keep their old one. cornerMode or
     * cornerRadius 0 uses defaultBackground. Stretched lists use the top background for row 0 and
     * middle for all others. Otherwise a one-row list gets single, then top for row 0, bottom for
     * the last row and middle between.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Let the parent do its thing
        convertView = super.getView(position, convertView, parent);
        // Make sure we have a row to style
        if (convertView != null) {
            // Is the default style enabled?
            if (this.cornerMode == 0 || this.cornerRadius == 0) {
                // Use the default background
                convertView.setBackgroundResource(this.defaultBackground);
            }
            // No, use corner position
            else {
                // Is the list stretched?
                if (this.stretched) {
                    // Top edge?
                    if (position == 0) {
                        // Add top rounded corner background to the row
                        convertView.setBackgroundResource(this.stretchedTopBackground);
                    }
                    // Not top edge
                    else {
                        // Add middle background to the row
                        convertView.setBackgroundResource(this.stretchedMiddleBackground);
                    }
                } else {
                    // Top edge?
                    if (position == 0) {
                        // Single item in list?
                        if (super.getCount() == 1) {
                            // Add rounded corner background to the row
                            convertView.setBackgroundResource(this.singleBackground);
                        }
                        // Not a single item
                        else {
                            // Add top rounded corner background to the row
                            convertView.setBackgroundResource(this.topBackground);
                        }
                    }
                    // Not top edge
                    else {
                        // Bottom edge?
                        if (position == (super.getCount() - 1)) {
                            // Add bottom rounded corner background to the row
                            convertView.setBackgroundResource(this.bottomBackground);
                        }
                        // Middle item
                        else {
                            // Add middle corner background to the row
                            convertView.setBackgroundResource(this.middleBackground);
                        }
                    }
                }
            }
        }

        // Return the view
        return convertView;
    }
}
