package com.privenex.freecache.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;

public class NotifyUtil {

    /**
     * Brightness, 0 to 255, of the notification background, taken as the opposite of the
     * brightness of the notification's title text.
     */
    public static int getStatusBarBackgroundLightValue(Context context) {
        // From API 21 notifications use the Material title style; the status bar one stays white.
        int style = Build.VERSION.SDK_INT >= 21
                ? android.R.style.TextAppearance_Material_Notification_Title
                : android.R.style.TextAppearance_StatusBar_EventContent_Title;
        TypedArray a = context.obtainStyledAttributes(style, new int[]{android.R.attr.textColor});
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        return 255 - (int) Math.sqrt(r * r * .241 + g * g * .691 + b * b * .068);
    }
}
