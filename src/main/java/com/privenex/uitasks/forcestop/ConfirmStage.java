/*
 * Stage for the force-stop confirmation dialog, holding one action chosen by platform version.
 */
package com.privenex.uitasks.forcestop;

import android.os.Build;

import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.forcestop.legacy.ConfirmActionLegacy;
import com.privenex.uitasks.forcestop.v28.ConfirmAction;

public class ConfirmStage extends TaskStage{
    public static String TAG = ConfirmStage.class.getSimpleName();
    private static final String WINDOW_CLASS_1 =
            "android.app.AlertDialog";
    private static final String WINDOW_CLASS_2 =
            "android.app.Dialog";
    private static final String WINDOW_CLASS_3 =
            "android.app.Dialog";

    public ConfirmStage(UiTask task) {
        super(task);
        // Android R (API 30) and newer get ConfirmAction; older releases get ConfirmActionLegacy,
        // which tries several button texts and then a button id.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
            addAction(new ConfirmAction(this));
        }else {
            addAction(new ConfirmActionLegacy(this));
        }
    }

}
