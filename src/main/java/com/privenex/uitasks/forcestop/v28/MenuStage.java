package com.privenex.uitasks.forcestop.v28;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;

/**
 * Where force stop sits in a menu (Android 30 and up), clicks its menu entry; where none shows,
 * the stage passes on to the confirm dialog.
 */
public class MenuStage extends TaskStage {
    public static String TAG = MenuStage.class.getSimpleName();

    public MenuStage(UiTask task) {
        super(task);
        addAction(new MenuAction(this));
    }

    static class MenuAction extends TaskAction {

        MenuAction(TaskStage stage) {
            super(stage);
        }

        @Override
        protected TResult onExecute() {
            AccessibilityNodeInfo panel = findClickablePanelByChildText(getSettingsString(StartAction.STRING_RES_FORCE_STOP));
            if (Gtaf.isDebug()) LogHelper.log(TAG, "panel " + panel);
            if (panel != null) {
                performClick(panel);
                panel.recycle();
            }
            return TResult.success();
        }
    }
}
