/*
 * Clicks the force-stop button on the app details screen of older Android, found by the Settings
 * app's force_stop string. An enabled button is clicked and the action succeeds; a disabled one
 * skips the whole task; no button keeps the stage.
 */
package com.privenex.uitasks.forcestop.legacy;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

public class StartActionLegacy extends TaskAction {
    public static String TAG = StartActionLegacy.class.getSimpleName();

    static String STRING_RES_FORCE_STOP = "force_stop";

    public StartActionLegacy(TaskStage stage) {
        super(stage);
    }

    @Override
    protected TResult onExecute() {
        if(Gtaf.isDebug())LogHelper.log(TAG, "onExecute ");
        TResult rs= null;


        String btnText = getSettingsString(STRING_RES_FORCE_STOP);
        if(Gtaf.isDebug())LogHelper.log(TAG, "btnText "+ btnText);
        AccessibilityNodeInfo btn =  findButtonByText(btnText);
        if(Gtaf.isDebug())LogHelper.log(TAG, "btn "+ btn);
        // keepStage is the result when the button is not found on screen.
        rs =   TResult.keepStage();

        if(btn!=null) {
            if(Gtaf.isDebug())LogHelper.log(TAG, "btn text "+ btn.getText());
            if(btn.isEnabled()) {
                performClick(btn);

                rs =  TResult.success();
            }
            else {
                //button disabled: nothing to force stop, skip the task
                rs = TResult.skipTask();
            }
            // The node is recycled on both the enabled and the disabled branch, after its last
            // use.
            btn.recycle();

        }

        return rs;
    }
}
