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
    /** Whether an action clicked on the root being handled, which makes that window stale. */
    boolean mClicked;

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
     * Opens the stage's screen. The base opens none: the stage works on the window at hand, or,
     * where the stage before clicked, on the next window.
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
        mClicked = false;
        while (mActionPointer < mActions.size()) {
            TResult rs = mActions.get(mActionPointer).execute(root);
            if (rs.mType != TResult.SUCCESS) return rs;
            mActionPointer++;
        }
        return TResult.success();
    }
}
