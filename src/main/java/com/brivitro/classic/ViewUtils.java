package com.brivitro.classic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Utility methods for views
 */
public final class ViewUtils {

    /**
     * Replaces a view with a newly inflated layout at the same position in its parent
     *
     * @param view   View
     * @param layout int
     * @return View
     */
    public static View replaceView(View view, int layout) {
        if (view == null) {
            return null;
        }

        // Null is returned, and nothing changes, when view is null, no inflater exists, or view
        // has no parent.
        LayoutInflater inf = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inf != null) {
            ViewGroup parent = (ViewGroup) view.getParent();

            if (parent != null) {
                // The index is read before removal so the new view takes the same slot; a child at
                // index 2 is replaced at index 2.
                final int index = parent.indexOfChild(view);
                parent.removeView(view);
                view = inf.inflate(layout, parent, false);
                parent.addView(view, index);

                return view;
            }
        }

        return null;
    }
}
