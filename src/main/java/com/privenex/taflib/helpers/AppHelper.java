package com.privenex.taflib.helpers;

import android.content.Context;
import android.os.Handler;

public class AppHelper {

    /**
     * Runs r later on the main thread, from any thread.
     */
    public static void postOnUi(Context context, Runnable r) {
        new Handler(context.getMainLooper()).post(r);
    }
}
