/*
 * Presses the confirm button of the force-stop dialog on older Android. It tries, in order, the
 * system OK text, the Settings force-stop text, the system Yes text and finally the dialog's
 * button1 id, stopping at the first match. A found and enabled button is clicked for success; any
 * other case keeps the stage.
 */
package com.privenex.uitasks.forcestop.legacy;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

public class ConfirmActionLegacy extends TaskAction {
    public static String TAG = ConfirmActionLegacy.class.getSimpleName();

    static String STRING_RES_FORCE_STOP = "force_stop";
    static String RES_ID_BUTTON_1 = "android:id/button1";


    public ConfirmActionLegacy(TaskStage stage) {
        super(stage);
    }


    @Override
    protected TResult onExecute() {
        LogHelper.log(TAG, "onExecute ");
        TResult rs= null;

        String btnText = getSystemLocalizedString(android.R.string.ok);
        if(Gtaf.isDebug())LogHelper.log(TAG, "btnText "+ btnText);
        // Each later lookup runs only if the earlier ones found nothing, so the earliest match in
        // this order wins even when several would match.
        AccessibilityNodeInfo btn =  findButtonByText(btnText);
        if(btn == null) {
            btnText = getSettingsString(STRING_RES_FORCE_STOP);
            if(Gtaf.isDebug())LogHelper.log(TAG, "btnText 2 "+ btnText);
            btn =  findButtonByText(btnText);
        }
        if(btn == null) {
            btnText = getSystemLocalizedString(android.R.string.yes);
            if(Gtaf.isDebug())LogHelper.log(TAG, "btnText 3 "+ btnText);
            btn =  findButtonByText(btnText);
        }
        if(btn == null){
            // android:id/button1 is the positive button of a standard AlertDialog, used when none
            // of the texts matched.
            btn =  findButtonById(RES_ID_BUTTON_1);

        }

        if(Gtaf.isDebug())LogHelper.log(TAG, "btn "+ btn);


        if(btn!=null) {
            if(Gtaf.isDebug())LogHelper.log(TAG, "btn text "+ btn.getText());

            // A disabled button is not clicked; the node is recycled and keepStage is returned so
            // the stage can be tried again.
            if(btn.isEnabled()) {
                performClick(btn);
                btn.recycle();
                rs =  TResult.success();
            }
            else {
                btn.recycle();
                return TResult.keepStage();
            }

        }

        else {
            // No button was found by any text or the id, so the stage is kept.
            rs = TResult.keepStage();
        }
        return rs;
    }
}
