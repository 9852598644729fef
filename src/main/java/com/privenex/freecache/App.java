package com.privenex.freecache;

import android.app.Application;
import android.content.Context;

import com.privenex.freecache.db.DbHelper;
import com.privenex.freecache.prefs.SettingsHelper;
import com.privenex.taflib.Gtaf;
import com.privenex.uitasks.UiTaskLib;

public class App extends Application {
    public static String TAG = App.class.getSimpleName();

    private static Context sContext;
    private static SettingsHelper sSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sSettings = new SettingsHelper(sContext);
        Gtaf.init(sContext);
        UiTaskLib.init(sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    public static DbHelper getDbHelper() {
        return DbHelper.i(sContext);
    }

    public static SettingsHelper settings() {
        return sSettings;
    }

    /**
     * The saved pro state, which only a completed purchase sets.
     */
    public static boolean isPro() {
        return sSettings.getProState();
    }
}
