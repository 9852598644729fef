/*
 * Force-stop task for one package, built as a chain of stages: the app details screen, a menu
 * stage on Android R and newer, then the confirmation dialog.
 */
package com.privenex.uitasks.forcestop;

import android.os.Build;

import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.forcestop.v28.MenuStage;

public class ForceStopTask extends UiTask {
    public static String TAG = ForceStopTask.class.getSimpleName();



    String mId;



    public ForceStopTask(String appPackage) {

        // The package name doubles as the task id that getId returns.
        mId = appPackage;

        addStage(new MainStage(this, appPackage));
        //handle menu operation that exist on Android 30+
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            addStage(new MenuStage(this));
        addStage(new ConfirmStage(this));
    }


    @Override
    public String getId() {
        return mId;
    }



}
