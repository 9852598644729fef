package com.privenex.uitasks;

import android.content.Context;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * One step of a stage. onExecute looks at the current window through the find helpers, which
 * search the root of the event being handled.
 */
public abstract class TaskAction {
    protected Context mContext;
    protected TaskStage mStage;
    private AccessibilityNodeInfo mRoot;

    public TaskAction(TaskStage stage) {
        mStage = stage;
        mContext = UiTaskLib.getContext();
    }

    protected abstract TResult onExecute();

    TResult execute(AccessibilityNodeInfo root) {
        mRoot = root;
        try {
            return onExecute();
        } finally {
            mRoot = null;
        }
    }

    /**
     * A string of the Settings app by resource name, in the device's language.
     */
    protected String getSettingsString(String resName) {
        return UiTaskUtil.getString(resName, UiTaskUtil.PACKAGE_SETTINGS);
    }

    protected String getSystemLocalizedString(int resId) {
        return Resources.getSystem().getString(resId);
    }

    protected AccessibilityNodeInfo findButtonByText(String text) {
        return mRoot == null || text == null ? null : UiTaskUtil.findButtonByText(mRoot, text);
    }

    protected AccessibilityNodeInfo findButtonById(String id) {
        return mRoot == null ? null : UiTaskUtil.findButtonById(mRoot, id);
    }

    protected AccessibilityNodeInfo findClickablePanelByChildText(String text) {
        return mRoot == null || text == null ? null : UiTaskUtil.findClickablePanelByChildText(mRoot, text);
    }

    protected boolean performClick(AccessibilityNodeInfo node) {
        mStage.mClicked = true;
        return node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }
}
