package com.privenex.freecache.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public class NotifyUtil {

    /**
     * Brightness, 0 to 255, of the notification background, taken as the opposite of the
     * brightness of the notification's title text.
     */
    public static int getStatusBarBackgroundLightValue(Context context) {
        TypedArray a = context.obtainStyledAttributes(android.R.style.TextAppearance_StatusBar_EventContent_Title,
                new int[]{android.R.attr.textColor});
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        return 255 - (int) Math.sqrt(r * r * .241 + g * g * .691 + b * b * .068);
    }
}
