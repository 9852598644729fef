/*
 * Opens the system app-details settings page for the package to be force-stopped and attaches the
 * action that presses the force-stop button there. Which action class is used depends on the
 * platform version; showUi launches the page that the action searches.
 */
package com.privenex.uitasks.forcestop;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.forcestop.legacy.StartActionLegacy;
import com.privenex.uitasks.forcestop.v28.StartAction;

public class MainStage extends TaskStage {

    private static final String WINDOW_CLASS =
            "com.android.settings.applications.InstalledAppDetailsTop";

    private String mAppPackage;
    public static String TAG = MainStage.class.getSimpleName();

    public MainStage(UiTask task, String appPackage) {
        super(task);
        mAppPackage = appPackage;

        // API 30 (R) and above use StartAction; earlier versions use StartActionLegacy, which
        // finds the force-stop button by its Settings text.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
            addAction(new StartAction(this));
        }else {
            addAction(new StartActionLegacy(this));
        }
    }

    @Override
    protected void showUi() {
        if(Gtaf.isDebug())LogHelper.log(TAG, "showUi");

        // getTask().getId() is the package name when this stage belongs to a ForceStopTask, which
        // passes itself as the task.
        if(Gtaf.isDebug())LogHelper.log(TAG, "id "+ getTask().getId());
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.parse("package:" + mAppPackage);
        intent.setData(uri);
        // These flags start the details page in a fresh task and keep it off the back stack, so
        // each run lands on this package's page rather than a stale settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }


}
