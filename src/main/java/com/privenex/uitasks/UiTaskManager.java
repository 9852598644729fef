package com.privenex.uitasks;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that runs one UiTask or an ordered chain of them on its own background thread. It
 * forwards window events to the active task and reports per-task and final results to a
 * TaskListener. It is also the Listener that each task reports back to.
 */
public class UiTaskManager implements UiTask.Listener {

    public interface TaskListener {
        void onTaskCompleted(String taskId, float progress, boolean success);
        void onTasksCompleted(boolean success, List<UiTask> failedTasks);
    }

    public static String TAG = UiTaskManager.class.getSimpleName();

    // Handle our thread stuff
    private HandlerThread mThread;
    private Handler mAsyncHandler;

    private  int mTaskPointer;
    private  List<UiTask> mTasks;
    private List<UiTask> mFailedTasks;
    private TaskListener mTaskListener;

    private AccessibilityService mAccessibilityService;
    private static UiTaskManager sInstance = null;
    private boolean mInitialized;
    // whether to keep running the other tasks if one failed
    private boolean mContinueTaskChainOnError = false;
    private List<String> mIgnoredApps;

    Context mContext;
    UiTask mActiveTask;

    boolean mRunning = false;

    /**
     * Creating the instance also starts its background thread, so the first call sets up the
     * handler that every execute and event post depends on.
     */
    public static UiTaskManager i() {
        if (sInstance == null) {
            sInstance = new UiTaskManager();
        }
        return sInstance;
    }

    private UiTaskManager() {
        mTasks = new ArrayList<>();
        mFailedTasks = new ArrayList<>();
        mContinueTaskChainOnError = false;
        mIgnoredApps = new ArrayList<>();

        mContext =UiTaskLib.getContext();

        startBackgroundThread();

        mInitialized = true;
    }

    public void addIgnoredApp(String appPackage){
        mIgnoredApps.add(appPackage);
    }
    public void removeIgnoredApp(String appPackage){
        mIgnoredApps.remove(appPackage);
    }

    /**
     * The run starts inside the handler, so a call made while a run is active is dropped, not
     * queued. A single-task run leaves mTasks empty, so completion goes through the size()==0
     * branch of onTaskCompleted and progress reports 1.
     */
    public void execute(final UiTask task, final AccessibilityService accessibilityService, final TaskListener listener) {
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRunning){
                    if(Gtaf.isDebug()) LogHelper.log(TAG, "Already running!");
                    return;
                }

                mRunning = true;
                mTaskListener = listener;
                mTaskPointer = 0;
                mAccessibilityService = accessibilityService;

                mTasks.clear();
                mFailedTasks.clear();
                mFailedTasks.add(task);
                mActiveTask = task;
                mActiveTask.start(UiTaskManager.this);
            }
        });
    }

    public void execute(final List<UiTask> tasks, final AccessibilityService accessibilityService, final TaskListener listener) {
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRunning){
                    if(Gtaf.isDebug()) LogHelper.log(TAG, "Already running!");
                    return;
                }

                // An empty list returns without calling the listener, so the caller gets no
                // completion callback.
                if (tasks.size() == 0){
                    if(Gtaf.isDebug()) LogHelper.log(TAG, "Empty tasks list");
                    return;
                }

                mRunning = true;
                mTaskListener = listener;
                mTaskPointer = 0;

                mAccessibilityService = accessibilityService;
                mTasks.clear();
                mTasks.addAll(tasks);
                // Every task starts out counted as failed, and each success removes it. Tasks that
                // failed or never started remain at the end.
                mFailedTasks.clear();
                mFailedTasks.addAll(tasks);
                mActiveTask = mTasks.get(0);
                mActiveTask.start(UiTaskManager.this);
            }
        });
    }

    public AccessibilityService  getAccessibilityService() {
        return mAccessibilityService;
    }
    public Context getContext() {
        return mContext;
    }

    /**
     * mTaskPointer is the index of the active task. With 3 tasks, pointer 1 gives 1 < 2 (true) and
     * pointer 2 gives false.
     */
    protected boolean hasNextTask() {
        return mTaskPointer < mTasks.size() - 1;
    }

    public boolean isRunning(){
        return (mRunning);
    }

    private void onError() {
        onTaskCompleted(mActiveTask, false);
    }
    private void onTasksCompleted() {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "onTasksCompleted ");
        notifyTasksCompleted();
        stop();
    }


    protected void notifyTaskCompleted(UiTask task, boolean success) {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "notifyTaskCompleted ");
        // Progress is the 1-based position over the count, so the second of 4 tasks gives 2/4 =
        // 0.5. A task missing from the list gives indexOf -1, so progress is 0.
        float progress = mTasks.isEmpty() ? 1 : (float) (mTasks.indexOf(task) + 1) / mTasks.size();

        if (null != mTaskListener) {
            mTaskListener.onTaskCompleted(task.getId(), progress, success);
        }
    }
    protected void notifyTasksCompleted() {
        boolean success = mFailedTasks.isEmpty();
        if (null != mTaskListener) {
            // The listener gets a copy, so it can keep the list after the run's state is reset.
            mTaskListener.onTasksCompleted(success, new ArrayList<>(mFailedTasks));
        }
    }

    public void onAccessibilityEvent(final AccessibilityEvent event) {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "onAccessibilityEvent " + isRunning());

        // Only window state and content changes reach the task. Other event types, and events
        // arriving while idle, are dropped here.
        if (mRunning && event !=null &&
                (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ||
                        event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)) {

            // The source node and class name are read on the calling thread before the handoff.
            // processEventTask recycles the node afterwards, and the ignored branch at once.
            final AccessibilityNodeInfo root = event.getSource();
            final String windowClass = event.getClassName() == null ? null : event.getClassName().toString();
            if (mIgnoredApps.contains(event.getPackageName())){
                if(Gtaf.isDebug()) LogHelper.log(TAG, "Ignored app " + event.getPackageName());
                if (root != null) root.recycle();
            }else {
                mAsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processEventTask(windowClass, root);
                    }
                });
            }
        }
    }

    /**
     * A failed task ends the chain unless mContinueTaskChainOnError is set. The last task always
     * ends it. The per-task report uses mActiveTask, not the task argument.
     */
    @Override
    public void onTaskCompleted(UiTask task, boolean success) {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "onTaskCompleted");
        if (success) mFailedTasks.remove(task);

        notifyTaskCompleted(mActiveTask, success);

        if (mTasks.size() > 0) {
            if (hasNextTask() && (success ||
                    (!success && mContinueTaskChainOnError))) {
                startNextTask();
            } else {
                onTasksCompleted();
            }
        } else {
            notifyTasksCompleted();
            stop();
        }
    }

    protected void performBackAction() {
        mAccessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
    }

    protected void performHomeAction() {
        mAccessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
    }

    /**
     * Runnables posted while no run is active are discarded.
     */
    protected void post(Runnable r) {
        if (!mRunning) {
            return;
        }
        mAsyncHandler.post(r);
    }

    public void release(){
        mInitialized = false;
        stopBackgroundThread();
        // The next i() builds a new instance, with a new thread.
        sInstance = null;
    }

    public void setContinueTaskChainOnError(boolean continueTaskChainOnError) {
        this.mContinueTaskChainOnError = continueTaskChainOnError;
    }

    protected void startNextTask() {
        if (mTaskPointer < mTasks.size() - 1) {
            mTaskPointer++;
            mActiveTask = mTasks.get(mTaskPointer);
            mActiveTask.start(UiTaskManager.this);
        } else {
            onTasksCompleted();
        }
    }
    /**
     * Releases every task in the chain, or the single task, and drops the service and listener.
     * Calling it when idle does nothing.
     */
    public void stop() {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "stop");
        if(mRunning){
            mRunning = false;
            if (mTasks.isEmpty()) mActiveTask.release();
            mActiveTask=null;
            for(UiTask task: mTasks){
                task.release();
            }
            mTasks.clear();
            mAccessibilityService = null;
            mTaskListener = null;
        }
    }


    /**
     * Runs on the background thread. The root is recycled on every path, so a task must not keep
     * it after onWindowEvent returns. Exceptions from the task are logged and swallowed so the
     * thread keeps serving.
     */
    private void processEventTask(String className, AccessibilityNodeInfo root){
        try {
            if(Gtaf.isDebug()) LogHelper.log(TAG, "processEventTask  " + className);

            if(!mRunning) {
                if(Gtaf.isDebug()) LogHelper.log(TAG, "Event is ignored ");
                if(Gtaf.isDebug()) LogHelper.log(TAG, "mRunning  " + mRunning );
                return;
            }


            if(isRunning()) {
                mActiveTask.onWindowEvent(className, root);
            }
        }catch(Exception e){
            LogHelper.logx(e);
        }finally{
            if(null !=root){
                try { root.recycle(); } catch (Exception e) {}
            }
        }
    }


    private void startBackgroundThread() {
        try {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    private void stopBackgroundThread() {
        try {
            if(null != mThread){
                // quitSafely (API 18+) lets already-due messages run before the looper stops. quit
                // drops them. join then waits for the thread to exit.
                if (Build.VERSION.SDK_INT >= 18) {
                    mThread.quitSafely();
                } else {
                    mThread.quit();
                }
                mThread.join();
                mThread = null;
            }
            if(null != mAsyncHandler){
                mAsyncHandler = null;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}
