package com.privenex.freecache.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.privenex.freecache.App;

import java.util.Locale;

public class Util {

    /**
     * Sets the language of the context's resources; an empty language restores the device's.
     */
    public static void setLocale(Context context, String language) {
        Locale locale = language == null || language.isEmpty()
                ? Resources.getSystem().getConfiguration().locale
                : new Locale(language);
        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static void closeNotificationPanel() {
        App.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
