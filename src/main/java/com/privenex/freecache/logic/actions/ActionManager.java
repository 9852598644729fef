/*
 * Holds at most one ClearCacheAction at a time: closeApps stops any earlier one and executes a new
 * one, while cancelActions and release stop it. showResult brings MainActivity forward from the
 * application context.
 */
package com.privenex.freecache.logic.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.freecache.App;
import com.privenex.freecache.MainActivity;
import com.privenex.taflib.helpers.LogHelper;

public class ActionManager {
    public static String TAG = ActionManager.class.getSimpleName();

    ClearCacheAction mCloseApps;
    Handler mHandler;
    HandlerThread mThread;
    private Context mContext;


    public ActionManager() {
        mContext = App.getContext();
    }

    public void cancelActions() {

        LogHelper.log(TAG, "cancelActions");
        // stop does nothing on an action that isn't running, so calling cancelActions twice has no
        // extra effect.
        if (mCloseApps != null) {
            mCloseApps.stop();

        }
        mCloseApps = null;
    }

    public void release() {
        cancelActions();
    }

    /**
     * Returns the new running action, or null when execute failed; callers must check for null
     * before waiting on it.
     */
    public Action closeApps() {
        LogHelper.log(TAG, "mCloseApps");
        if (mCloseApps != null) {
            LogHelper.log(TAG, "mCloseApps != null");
            mCloseApps.stop();
        }
        mCloseApps = new ClearCacheAction(this);
        if (!mCloseApps.execute()) {
            mCloseApps = null;
        }
        return mCloseApps;
    }


    public void showResult() {
        LogHelper.log(TAG, "showResult");

        Intent intent = new Intent(mContext, MainActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP with
        // SINGLE_TOP reuses an existing MainActivity instance on top rather than creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        mContext.startActivity(intent);
    }

}
