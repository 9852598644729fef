package com.privenex.freecache.main;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.privenex.freecache.db.AppEntity;
import com.privenex.freecache.db.ExceptionAppDB;
import com.privenex.freecache.model.TargetAppEntry;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the whitelist, each app with its label and icon. An app no longer installed shows under
 * its package name.
 */
public class TargetAppsLoader extends AsyncTaskLoader<List<TargetAppEntry>> {

    public TargetAppsLoader(Context context) {
        super(context);
    }

    @Override
    public List<TargetAppEntry> loadInBackground() {
        Context context = getContext();
        List<TargetAppEntry> entries = new ArrayList<>();
        for (AppEntity app : ExceptionAppDB.getAll()) {
            String label = PackageHelper.getAppLabel(context, app.getPackage());
            entries.add(new TargetAppEntry(app, label.isEmpty() ? app.getPackage() : label,
                    PackageHelper.getAppIcon(context, app.getPackage())));
        }
        return entries;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
