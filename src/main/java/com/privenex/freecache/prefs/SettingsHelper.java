package com.privenex.freecache.prefs;

import android.content.Context;

public class SettingsHelper extends BasePrefsHelper {

    public static final String KEY_PREF_LANGUAGE = "language";
    public static final String KEY_PREF_CLEAN_USER_APPS = "cleanUserApps";
    public static final String KEY_PREF_CLEAN_SYSTEM_APPS = "cleanSystemApps";
    public static final String KEY_PREF_ACTIVATE_SERVER = "activateServer";
    static final String KEY_PRO_STATE = "proState";

    public SettingsHelper(Context context) {
        super(context);
    }

    /**
     * A language code; empty keeps the device's language.
     */
    public String getLanguage() {
        return mPrefs.getString(KEY_PREF_LANGUAGE, "");
    }

    public boolean getCleanUserApps() {
        return mPrefs.getBoolean(KEY_PREF_CLEAN_USER_APPS, true);
    }

    public void setCleanUserApps(boolean clean) {
        putBoolean(KEY_PREF_CLEAN_USER_APPS, clean);
    }

    public boolean getCleanSystemApps() {
        return mPrefs.getBoolean(KEY_PREF_CLEAN_SYSTEM_APPS, false);
    }

    public void setCleanSystemApps(boolean clean) {
        putBoolean(KEY_PREF_CLEAN_SYSTEM_APPS, clean);
    }

    /**
     * Whether the server stays loaded after a clean, and comes back with the accessibility
     * service.
     */
    public boolean getActivateServer() {
        return mPrefs.getBoolean(KEY_PREF_ACTIVATE_SERVER, false);
    }

    public boolean getProState() {
        return mPrefs.getBoolean(KEY_PRO_STATE, false);
    }

    public void setProState(boolean isPro) {
        putBoolean(KEY_PRO_STATE, isPro);
    }
}
