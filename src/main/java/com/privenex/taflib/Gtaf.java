package com.privenex.taflib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Library-wide state. init is called once with the application's context.
 */
public class Gtaf {
    private static boolean sDebug = false;

    public static void init(Context context) {
        sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Whether the app is debuggable; false before init.
     */
    public static boolean isDebug() {
        return sDebug;
    }
}
