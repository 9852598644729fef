package com.privenex.uitasks.forcestop.v28;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

public class StartAction extends TaskAction {
    public static String TAG = StartAction.class.getSimpleName();

    static String STRING_RES_FORCE_STOP = "force_stop";

    public StartAction(TaskStage stage) {
        super(stage);
    }

    /**
     * Clicks the enabled force stop button. A disabled one means the app is not running, so the
     * task is skipped. With none shown the action passes, so that MenuStage can look in the menu.
     */
    @Override
    protected TResult onExecute() {
        TResult rs = TResult.success();

        AccessibilityNodeInfo btn = findButtonByText(getSettingsString(STRING_RES_FORCE_STOP));
        if (Gtaf.isDebug()) LogHelper.log(TAG, "btn " + btn);

        if (btn != null) {
            if (btn.isEnabled()) {
                performClick(btn);
            } else {
                rs = TResult.skipTask();
            }
            btn.recycle();
        }
        return rs;
    }
}
