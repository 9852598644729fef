package com.privenex.uitasks.forcestop.v28;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

public class ConfirmAction extends TaskAction {
    public static String TAG = ConfirmAction.class.getSimpleName();

    static String RES_ID_BUTTON_1 = "android:id/button1";

    public ConfirmAction(TaskStage stage) {
        super(stage);
    }

    /**
     * Clicks the dialog's positive button, found by id or else by the system OK text. Until it
     * shows enabled, the stage is kept.
     */
    @Override
    protected TResult onExecute() {
        AccessibilityNodeInfo btn = findButtonById(RES_ID_BUTTON_1);
        if (btn == null) {
            btn = findButtonByText(getSystemLocalizedString(android.R.string.ok));
        }
        if (Gtaf.isDebug()) LogHelper.log(TAG, "btn " + btn);

        if (btn == null) return TResult.keepStage();

        TResult rs = TResult.keepStage();
        if (btn.isEnabled()) {
            performClick(btn);
            rs = TResult.success();
        }
        btn.recycle();
        return rs;
    }
}
