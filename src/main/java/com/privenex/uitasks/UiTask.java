package com.privenex.uitasks;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of stages driven by window events. start opens the first stage's screen; each
 * event runs the current stage's actions on the event's window, and the results move the task on
 * until it reports to its listener.
 */
public abstract class UiTask {
    public static String TAG = UiTask.class.getSimpleName();

    public interface Listener {
        void onTaskCompleted(UiTask task, boolean success);
    }

    private final List<TaskStage> mStages = new ArrayList<>();
    private int mStagePointer;
    private Listener mListener;
    private boolean mRunning = false;

    public abstract String getId();

    public void addStage(TaskStage stage) {
        mStages.add(stage);
    }

    public synchronized void start(Listener listener) {
        mListener = listener;
        mStagePointer = 0;
        mRunning = true;
        if (mStages.isEmpty()) {
            complete(true);
            return;
        }
        mStages.get(0).begin();
    }

    /**
     * Runs the current stage on root. A finished stage hands over to the next one: where its
     * actions clicked, root is stale and the next stage waits for the next event; else the next
     * stage's actions run at once on the same root.
     */
    public synchronized void onWindowEvent(String windowClass, AccessibilityNodeInfo root) {
        LogHelper.log(TAG, "onWindowEvent " + getId() + " " + windowClass);
        while (mRunning) {
            TResult rs = mStages.get(mStagePointer).execute(root);
            if (rs.mType == TResult.KEEP_STAGE) return;
            if (rs.mType == TResult.SKIP_TASK) {
                complete(false);
            } else if (rs.mType == TResult.SKIP_ACTIONS || mStagePointer == mStages.size() - 1) {
                complete(true);
            } else {
                boolean clicked = mStages.get(mStagePointer).mClicked;
                mStagePointer++;
                mStages.get(mStagePointer).begin();
                if (clicked) return;
            }
        }
    }

    private void complete(boolean success) {
        mRunning = false;
        Listener listener = mListener;
        mListener = null;
        if (listener != null) listener.onTaskCompleted(this, success);
    }

    public synchronized void release() {
        mRunning = false;
        mListener = null;
    }
}
