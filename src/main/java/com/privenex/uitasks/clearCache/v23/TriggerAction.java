/*
 * Finds the on-screen button labelled with the Settings app's clear-cache text and clicks it.
 */
package com.privenex.uitasks.clearCache.v23;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

public class TriggerAction extends TaskAction {
    public static String TAG = TriggerAction.class.getSimpleName();
    static String STRING_RES_CLEAR_CACHE = "clear_cache_btn_text";

    public TriggerAction(TaskStage stage) {
        super(stage);
    }

    @Override
    protected TResult onExecute() {
        TResult rs= null;

        String btnText = getSettingsString(STRING_RES_CLEAR_CACHE);

        LogHelper.log(TAG, "btnText "+ btnText);

        AccessibilityNodeInfo btn = findButtonByText(btnText);

        // When no button is found, the result is still success, so a missing button does not hold
        // the stage; OpenDetailAction, by contrast, keeps the stage when its target is missing.
        rs = TResult.success();

        if(btn != null) {
            performClick(btn);
            btn.recycle();
            //clear cache triggered, no further ui actions needed
            rs =  TResult.skipActions();
        }

        return rs;
    }

}
