/*
 * Clears app caches by running UI tasks through the accessibility service. execute calls start,
 * which stops any earlier UiTaskManager run and hides a stale overlay, then builds the package
 * list. On Android O and later the list comes straight from SystemUtil according to the user and
 * system settings. Earlier versions use ReadCacheTask, whose onReadCacheCompleted supplies the
 * cached apps. startClearingCache removes excepted apps and shows the overlay; once it is shown,
 * startTasks queues one ClearCacheTask per app plus a final Settings force stop. Finishing,
 * closing or failing all end in onActionCompleted, which stops the action.
 */
package com.privenex.freecache.logic.actions;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.privenex.freecache.App;
import com.privenex.freecache.R;
import com.privenex.freecache.db.AppEntity;
import com.privenex.freecache.db.ExceptionAppDB;
import com.privenex.freecache.logic.AppAccessibilityService;
import com.privenex.freecache.logic.CacheReader;
import com.privenex.freecache.logic.ReadCacheTask;
import com.privenex.freecache.logic.SystemUtil;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.UiTaskManager;
import com.privenex.uitasks.UiTaskOverlay;
import com.privenex.uitasks.clearCache.ClearCacheTask;
import com.privenex.uitasks.forcestop.ForceStopTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClearCacheAction extends Action implements ReadCacheTask.Listener {
    public static String TAG = ClearCacheAction.class.getSimpleName();

    ReadCacheTask mReadCacheTask;

    /**
     * Copy-on-write, so the loop in startTasks iterates over a snapshot, and removals made while
     * it runs don't throw.
     */
    List<String> mApps = new CopyOnWriteArrayList<>();

    /**
     * Hides Action.mHandler. It is the one passed to ReadCacheTask and used for the 700 ms post in
     * onCloseOverlay; Action.stop clears only the inherited handler's messages.
     */
    Handler mHandler;
    OverlayWaitScreen mOverlayWaitScreen;

    String SETTINGS_PACKAGE = "com.android.settings";


    public ClearCacheAction(ActionManager actionManager) {
        super(actionManager);
        // Lets waitForCompletion wait up to 30 × 60 × 1000 = 1,800,000 ms instead of the 20,000 ms
        // default.
        mTimeout = 30 * 60 * 1000;
        mHandler = new Handler();
        mReadCacheTask = new ReadCacheTask(mHandler);
        mReadCacheTask.enableUserApps(App.settings().getCleanUserApps());
        mReadCacheTask.enableSystemApps(App.settings().getCleanSystemApps());
        mReadCacheTask.setListener(this);
        mOverlayWaitScreen = new OverlayWaitScreen();
    }


    private boolean start() {
        LogHelper.log(TAG, "start ");
        boolean result = false;
        try {
            // Stops a task chain left from an earlier run before a new list is built.
            if (UiTaskManager.i().isRunning()) {
                UiTaskManager.i().stop();
            }

            // Old listeners are dropped here because startClearingCache adds a new one each run;
            // otherwise earlier listeners would also fire.
            mOverlayWaitScreen.removeAllListeners();
            if (mOverlayWaitScreen.isShown()) {
                mOverlayWaitScreen.hide();
            }

            loadAppList(mContext);
            result = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return result;
    }

    public void loadAppList(Context context) {
        mApps.clear();
        // From API 26 the list is built at once with stopped apps included. Below that,
        // ReadCacheTask runs and startClearingCache is reached from onReadCacheCompleted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (App.settings().getCleanUserApps()) {
                List<String> userApps = SystemUtil.getUserApps(context, true);
                mApps.addAll(userApps);
            }
            if (App.settings().getCleanSystemApps()) {
                List<String> systemApps = SystemUtil.getSystemApps(context, true);
                mApps.addAll(systemApps);
            }
            startClearingCache();
        } else {
            mReadCacheTask.execute();
        }
    }


    /**
     * Does nothing once the action has stopped. Otherwise it stops the UI tasks, presses Home if
     * asked, and 700 ms later hides the overlay if it is still shown and completes the action.
     */
    void onCloseOverlay(final boolean doFireHome) {
        LogHelper.log(TAG, "onCloseOverlay ");

        if (!isRunning()) {
            return;
        }

        try {
            stopTasks();
            if (doFireHome) {
                AppAccessibilityService.performHomeAction();
            }

            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // Re-checked because the action may have stopped during the delay, in which
                    // case onStopped has already hidden the overlay.
                    if (isRunning() && mOverlayWaitScreen.isShown()) {
                        mOverlayWaitScreen.hide();
                    }
                    onActionCompleted();
                }
            }, 700);

        } catch (Exception e) {
            LogHelper.logx(e);
            // Any error still completes the action, so it doesn't stay running.
            onActionCompleted();
        }
    }

    @Override
    protected boolean onExecute() {
        return start();
    }

    @Override
    public void onReadCachePreStart(int total) {

    }

    @Override
    public void onReadCacheProgress(float progress, CacheReader.CacheInfo  cacheInfo, CacheReader info) {

    }

    @Override
    public void onReadCacheCompleted(CacheReader info) {
        LogHelper.log(TAG, "onReadCacheCompleted ");
        try {
            // Replaces the list with only the apps the cache read reported.
            mApps.clear();
            mApps.addAll(info.getCachedApps());
            startClearingCache();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    @Override
    protected void onStopped() {
        LogHelper.log(TAG, "onStopped");
        mReadCacheTask.setListener(null);

        if (mOverlayWaitScreen.isShown()) {
            stopTasks();
            mOverlayWaitScreen.hide();
        }

    }

    void startClearingCache() {

        // Removes each excepted package; removing a package that isn't in the list changes
        // nothing.
        List<AppEntity> exceptions = ExceptionAppDB.getAll();
        for (AppEntity app : exceptions) {
            mApps.remove(app.getPackage());
        }

        // With nothing left to clear, it toasts and stops at once. This works even when called
        // inside execute, because mRunning is already true.
        if (mApps.isEmpty()) {
            MsgHelper.toastLong(mContext, mContext.getResources().getString(R.string.msg_cacheEmpty));
            onActionCompleted();
            return;
        }


        // Which overlay event starts the tasks or ends the action is decided only in this
        // listener.
        mOverlayWaitScreen.addListener(new UiTaskOverlay.Listener() {

            @Override
            public void onShown() {
                LogHelper.log(TAG, "onShown ");
                if (isRunning()) {
                    startTasks();
                }

            }

            @Override
            public void onShowFailed() {

                LogHelper.log(TAG, "onShowFailed ");
                if (isRunning()) {
                    onActionCompleted();
                }
            }

            @Override
            public void onCloseClicked() {
                LogHelper.log(TAG, "onCloseClicked ");
                onCloseOverlay(true);
            }

            @Override
            public void onPreShow() {

            }

            @Override
            public void onPreHide() {
                // This class removes listeners before every hide it starts itself, so this catches
                // a hide started from inside the overlay.
                LogHelper.log(TAG, "onPreHide ");
                if (isRunning()) {
                    onActionCompleted();
                }
            }


            @Override
            public void onHidden() {

            }

        });

        mOverlayWaitScreen.show();

    }

    /**
     * Enables UI tasking before the tasks are queued; stopTasks disables it again.
     */
    void startTasks() {
        AppAccessibilityService.enableUiTasking();

        LogHelper.log(TAG, "startTasks  " + mApps.size());
        List<UiTask> tasks = new ArrayList<>();
        // Settings is taken out of the cache list and gets only the final ForceStopTask.
        mApps.remove(SETTINGS_PACKAGE);
        for (String app : mApps) {
            LogHelper.log(TAG, "mApps app " + app);
            ClearCacheTask task = new ClearCacheTask(app);
            tasks.add(task);
        }

        // add a last task to force stop the settings app
        tasks.add(new ForceStopTask(SETTINGS_PACKAGE));

        // Keeps going after a failed app, so one failure doesn't end the chain. This app's own
        // package is registered as ignored with the manager.
        UiTaskManager.i().setContinueTaskChainOnError(true);
        UiTaskManager.i().addIgnoredApp(mContext.getPackageName());
        UiTaskManager.i().execute(tasks, AppAccessibilityService.i(), new UiTaskManager.TaskListener() {
            @Override
            public void onTaskCompleted(String app, float progress, boolean success) {
                // A null app makes onProgressUpdated keep the last app name while only the
                // progress value changes.
                if (app != null && app.equals(SETTINGS_PACKAGE)) {
                    app = null;
                }

                mOverlayWaitScreen.updateProgress(progress, app);
            }

            @Override
            public void onTasksCompleted(boolean success, List<UiTask> tasks) {
                // Ends without pressing Home, unlike the close button.
                onCloseOverlay(false);
            }
        });
    }


    void stopTasks() {
        LogHelper.log(TAG, "stopTasks ");

        // Listeners go first, so the hide that follows from onCloseOverlay or onStopped doesn't
        // trigger onPreHide's completion again.
        mOverlayWaitScreen.removeAllListeners();
        UiTaskManager.i().stop();

        AppAccessibilityService.disableUiTasking();
    }
}
