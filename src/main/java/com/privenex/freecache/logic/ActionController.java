/*
 * Runs one close-apps pass at a time. start asks ActionManager to close apps, then a worker thread
 * waits for that action, optionally shows the result, releases the manager and tells ServerManager
 * to stop actions. stop clears the running flag and releases the manager early. mRunning and
 * mThread are guarded by the controller's monitor, and mThread marks which worker may finish a
 * run.
 */
package com.privenex.freecache.logic;

import android.content.Context;

import com.privenex.freecache.App;
import com.privenex.freecache.logic.actions.Action;
import com.privenex.freecache.logic.actions.ActionManager;
import com.privenex.taflib.helpers.LogHelper;

public class ActionController
{

    public static String TAG = ActionController.class.getSimpleName();

    static ActionController sInstance;


    private boolean mRunning = false;
    private Thread mThread;
    private Context mContext;

    ActionManager mActionManager;

    public ActionController()
    {
        LogHelper.log(TAG, "onCreate");

        mContext = App.getContext();
        mActionManager = new ActionManager();
    }

    /**
     * Lazily creates the shared controller; synchronized so concurrent first calls build only one.
     */
    public static synchronized ActionController i()
    {
        if (sInstance == null)
        {
            sInstance = new ActionController();
        }

        return sInstance;
    }

    private synchronized void setRunning(boolean running)
    {
        mRunning = running;
    }

    public synchronized boolean isRunning()
    {
        return mRunning;
    }

    public synchronized void start(final boolean showActivity)
    {
        LogHelper.log(TAG, "start " + mRunning);
        if (!mRunning)
        {
            // Nothing starts unless ServerManager reports its start conditions; mRunning is set
            // only after that, so a refused start leaves the controller idle.
            if (!ServerManager.hasStartConditions()) return;
            mRunning = true;

            Action action=null;
            try
            {
                // A failure here is logged and leaves action null, so the worker skips waiting and
                // goes straight to cleanup.
                action = mActionManager.closeApps();
            }  catch (Exception e)
            {
                LogHelper.logx(e);
            }

            final Action finalAction = action;


            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Block until the close action is done, unless already cancelled
                    if (mRunning && finalAction != null)
                        finalAction.waitForCompletion();

                    synchronized (ActionController.this)
                    {
                        // A run that was stopped and followed by a newer one leaves the cleanup
                        // to the newer run's worker.
                        if (mThread != Thread.currentThread()) return;
                        if (showActivity)mActionManager.showResult();
                        mActionManager.release();
                        mRunning = false;
                        ServerManager.stopActions();
                    }
                }
            });
            // mThread is set before start while start still holds the monitor, so the worker's
            // identity check, which needs the same monitor, cannot run before this assignment.
            mThread = thread;
            thread.start();
        }
    }



    /**
     * Does not touch mThread, so this run's worker still does its cleanup when it wakes; if it has
     * not reached the wait yet, the false flag makes it skip waiting.
     */
    public synchronized void stop()
    {
        LogHelper.log(TAG,"cancel");
        mRunning = false;
        mActionManager.release();
    }


}
