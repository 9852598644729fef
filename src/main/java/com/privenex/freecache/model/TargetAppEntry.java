package com.privenex.freecache.model;

import android.graphics.drawable.Drawable;

import com.privenex.freecache.db.AppEntity;

/**
 * One whitelisted app as the list shows it.
 */
public class TargetAppEntry {
    private final AppEntity mApp;
    private final String mLabel;
    private final Drawable mIcon;

    public TargetAppEntry(AppEntity app, String label, Drawable icon) {
        mApp = app;
        mLabel = label;
        mIcon = icon;
    }

    public AppEntity getApp() {
        return mApp;
    }

    public String getLabel() {
        return mLabel;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
