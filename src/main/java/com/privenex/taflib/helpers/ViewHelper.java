package com.privenex.taflib.helpers;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewHelper {

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
