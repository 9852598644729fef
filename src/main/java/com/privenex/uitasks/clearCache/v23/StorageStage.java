package com.privenex.uitasks.clearCache.v23;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;

/**
 * The app's storage screen, opened by OpenDetailAction: its one action clicks Clear cache there,
 * and keeps the stage until that screen shows.
 */
public class StorageStage extends TaskStage {
    public static String TAG = StorageStage.class.getSimpleName();

    public StorageStage(UiTask task) {
        super(task);
        addAction(new ClearAction(this));
    }

    static class ClearAction extends TaskAction {

        ClearAction(TaskStage stage) {
            super(stage);
        }

        @Override
        protected TResult onExecute() {
            AccessibilityNodeInfo btn = findButtonByText(getSettingsString(TriggerAction.STRING_RES_CLEAR_CACHE));
            LogHelper.log(TAG, "clear cache button " + btn);
            if (btn == null) return TResult.keepStage();

            performClick(btn);
            btn.recycle();
            return TResult.success();
        }
    }
}
