/*
 * Reads the Settings app's localized storage label, finds the clickable panel with a child showing
 * that text, and clicks it. The action reports success only after the click; otherwise it returns
 * keepStage.
 */
package com.privenex.uitasks.clearCache.v23;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

public class OpenDetailAction extends TaskAction {
    public static String TAG = OpenDetailAction.class.getSimpleName();

    static String STRING_RES_STORAGE = "storage_label";
    static String STRING_RES_CLEAR_CACHE = "clear_cache_btn_text";

    public OpenDetailAction(TaskStage stage) {
        super(stage);
    }

    @Override
    protected TResult onExecute() {
        if(Gtaf.isDebug())LogHelper.log(TAG, "onExecute ");
        TResult rs;
        // keepStage is the default, so the stage is kept whenever no panel matching the label is
        // on screen.
        rs= TResult.keepStage();

            String storageText = getSettingsString(STRING_RES_STORAGE);

            if(Gtaf.isDebug())LogHelper.log(TAG, "storageLabel text "+ storageText);

            AccessibilityNodeInfo panel = findClickablePanelByChildText(storageText);

            if(Gtaf.isDebug())LogHelper.log(TAG, "panel "+ panel);

            // The panel node is recycled right after the click because nothing here uses it again.
            if(panel != null){
                performClick(panel);
                rs= TResult.success();
                panel.recycle();
            }

        return rs;
    }

}
