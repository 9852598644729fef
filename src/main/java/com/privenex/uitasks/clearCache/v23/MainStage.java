/*
 * Opens the system app-details settings screen for one package and attaches two UI actions for it,
 * added in this order: one that clicks the clear-cache button and one that opens the storage
 * panel. showUi launches the screen that these actions search.
 */
package com.privenex.uitasks.clearCache.v23;

import android.content.Intent;
import android.net.Uri;

import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;

public class MainStage extends TaskStage {
    public static String TAG = MainStage.class.getSimpleName();

    private static final String WINDOW_CLASS =
            "com.android.settings.applications.InstalledAppDetailsTop";
    private String mAppPackage;

    public MainStage(UiTask task, String appPackage) {
        super(task);
        mAppPackage = appPackage;

        //trigger clear cache
        addAction(new TriggerAction(this));
        //open storage detail panel
        addAction(new OpenDetailAction(this));

    }


    @Override
    protected void showUi() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package: scheme URI chooses which app's details page opens; mAppPackage is set once
        // in the constructor.
        Uri uri = Uri.parse("package:" + mAppPackage);
        intent.setData(uri);
        // These flags start the screen in a fresh task and keep it off the back stack, so each
        // launch shows this package's details rather than a leftover settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

}
