/*
 * Gives a base for actions owned by ActionManager: a subclass overrides onExecute to start its
 * work and onStopped to tear it down, and calls onActionCompleted when done. Every method that
 * reads or writes mRunning is synchronized on the action. This lets waitForCompletion block on the
 * same monitor until stop calls notify or the timeout passes.
 */
package com.privenex.freecache.logic.actions;

import android.content.Context;
import android.os.Handler;

import com.privenex.freecache.App;
import com.privenex.taflib.helpers.LogHelper;

/**
 * Base for one-shot actions. execute sets mRunning while onExecute works and keeps it only when
 * onExecute succeeds, and stop clears it and wakes a waiter.
 */
public class Action {

    public static String TAG = Action.class.getSimpleName();

    /**
     * Default wait limit of 20,000 ms; subclasses may set mTimeout to another value.
     */
    int ACTION_TIMEOUT_MILLIS = 20000;

    Handler mHandler;

    protected ActionManager mActionManager;

    protected Context mContext;

    protected boolean mRunning;
    protected int mTimeout;


    public Action(ActionManager actionManager) {
        mContext = App.getContext();
        mRunning = false;
        mActionManager = actionManager;
        mTimeout = ACTION_TIMEOUT_MILLIS;
    }

    public synchronized boolean execute() {
        LogHelper.log(TAG, "execute " + mRunning);
        // Calling execute on an action that is already running returns true without starting it
        // again.
        if (mRunning) {
            return true;
        }
        boolean result = true;
        try {
            // Binds to the calling thread's Looper. Without a Looper this throws; the catch then
            // makes execute return false.
            mHandler = new Handler();
            // Running while onExecute works, so that an action done at once can stop itself.
            mRunning = true;
            result = onExecute();
        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        }
        // When onExecute returns false or throws, the action is left not running, so a later stop
        // does nothing.
        if (!result) {
            mRunning = false;
        }
        return result;
    }

    public synchronized boolean isRunning() {
        LogHelper.log(TAG, "isRunning " + mRunning);
        return mRunning;
    }

    protected void onActionCompleted() {
        LogHelper.log(TAG, "onActionCompleted");
        stop();
    }

    /**
     * The base returns false, so an Action that isn't subclassed never runs.
     */
    protected boolean onExecute() {
        return false;
    }

    protected void onStopped() {
        LogHelper.log(TAG, "onStopped");
    }

    public synchronized void stop() {
        LogHelper.log(TAG, "stop start " + mRunning);
        if (mRunning) {
            mRunning = false;
            onStopped();
            mHandler.removeCallbacksAndMessages(null);
            // Wakes one thread blocked in waitForCompletion. Clearing mActionManager afterwards
            // leaves a stopped action with no reference to its manager.
            notify();
            mActionManager = null;
            LogHelper.log(TAG, "stop end");
        }
    }

    public void waitForCompletion() {
        waitForCompletion(mTimeout);
    }

    /**
     * Returns at once when not running. Otherwise it waits up to timeout ms and returns on notify
     * or on timeout, without checking mRunning again.
     */
    public synchronized void waitForCompletion(int timeout) {
        LogHelper.log(TAG, "waitForCompletion start " + mRunning + " " + timeout);
        if (mRunning) {
            long start = System.currentTimeMillis();
            try {
                wait(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long elapsed = System.currentTimeMillis() - start;
            LogHelper.log(TAG, "waitForCompletion end " + elapsed + " ms");
        }
    }
}
