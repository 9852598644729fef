package com.privenex.uitasks;

/**
 * What an action tells the task after running on a window.
 */
public class TResult {
    static final int SUCCESS = 0;
    static final int KEEP_STAGE = 1;
    static final int SKIP_ACTIONS = 2;
    static final int SKIP_TASK = 3;

    final int mType;

    private TResult(int type) {
        mType = type;
    }

    /**
     * Go on with the next action, on the same window.
     */
    public static TResult success() {
        return new TResult(SUCCESS);
    }

    /**
     * Stop here and run the same action again on the next window event.
     */
    public static TResult keepStage() {
        return new TResult(KEEP_STAGE);
    }

    /**
     * No further UI actions are needed: the task has succeeded.
     */
    public static TResult skipActions() {
        return new TResult(SKIP_ACTIONS);
    }

    /**
     * The task ends now, its work not done.
     */
    public static TResult skipTask() {
        return new TResult(SKIP_TASK);
    }
}
