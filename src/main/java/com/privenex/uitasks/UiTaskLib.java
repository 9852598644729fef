package com.privenex.uitasks;

import android.content.Context;

/**
 * Holds the application context for the task classes. init must run before any task or overlay
 * is built.
 */
public class UiTaskLib {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
