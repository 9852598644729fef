package com.privenex.freecache.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps the app's default shared preferences and tells its listeners the key of each change.
 */
public class BasePrefsHelper {

    public interface PrefsListener {
        void onPrefChanged(String prefName);
    }

    protected SharedPreferences mPrefs;
    private final List<PrefsListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Kept in a field: the preferences hold their change listeners weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    for (PrefsListener listener : mListeners) {
                        listener.onPrefChanged(key);
                    }
                }
            };

    public BasePrefsHelper(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefs.registerOnSharedPreferenceChangeListener(mChangeListener);
    }

    public void addListener(PrefsListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(PrefsListener listener) {
        mListeners.remove(listener);
    }

    protected void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }
}
