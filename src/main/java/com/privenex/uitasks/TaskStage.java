package com.privenex.uitasks;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen of a task: showUi opens it, and its actions run in order on its windows.
 */
public class TaskStage {
    protected Context mContext;
    private final UiTask mTask;
    private final List<TaskAction> mActions = new ArrayList<>();
    private int mActionPointer;

    public TaskStage(UiTask task) {
        mTask = task;
        mContext = UiTaskLib.getContext();
    }

    public void addAction(TaskAction action) {
        mActions.add(action);
    }

    public UiTask getTask() {
        return mTask;
    }

    /**
     * Opens the stage's screen. The base opens none, so the stage works on the window at hand.
     */
    protected void showUi() {
    }

    void begin() {
        mActionPointer = 0;
        showUi();
    }

    /**
     * Runs the actions from the current one on root. Returns success once the last one has
     * succeeded, or the first other result, which leaves the pointer on that action.
     */
    TResult execute(AccessibilityNodeInfo root) {
        while (mActionPointer < mActions.size()) {
            TResult rs = mActions.get(mActionPointer).execute(root);
            if (rs.mType != TResult.SUCCESS) return rs;
            mActionPointer++;
        }
        return TResult.success();
    }
}
