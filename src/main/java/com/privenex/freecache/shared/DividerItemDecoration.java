package com.privenex.freecache.shared;

import android.content.Context;

/**
 * The support library's divider, under the name the app's lists use.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
