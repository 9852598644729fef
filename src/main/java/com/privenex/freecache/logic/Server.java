/*
 * Started foreground service that handles action intents on a single background HandlerThread.
 * onStartCommand posts a ProcessActionTask for each intent with an action. processAction sends
 * start, stop and unload requests to synchronized methods that drive ActionController, the
 * foreground notification and the service lifetime. A null restart intent becomes ACTION_RECOVER,
 * which processAction does not match. The service also listens to settings and reapplies the
 * locale when the language changes.
 */
package com.privenex.freecache.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.privenex.freecache.App;
import com.privenex.freecache.MainActivity;
import com.privenex.freecache.R;
import com.privenex.freecache.prefs.BasePrefsHelper;
import com.privenex.freecache.prefs.SettingsHelper;
import com.privenex.freecache.utils.Util;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;

import java.lang.ref.WeakReference;

public class Server extends Service
        implements BasePrefsHelper.PrefsListener{
    public static String TAG = Server.class.getSimpleName();

    public static long UPDATE_NOTIFICATION_DELAY = 20 * 1000;

    /**
     * Both handlers use this one thread's looper, so posted tasks run one at a time in posting
     * order.
     */
    protected volatile HandlerThread mThread;
    Handler mNotifHandler;
    protected volatile Handler mAsyncHandler;

    boolean mUpdateNotification;
    boolean mActivated;
    boolean mActionStartedFromWidget;
    Context mContext;

    public static String EXTRA_ARGS = "extraArgs";
    public static String KEY_STATE = "dataState";
    public static String KEY_ERROR = "keyError";
    public static String KEY_RECEIVER = "dataReceiver";
    public static String KEY_RESULT = "dataResult";


    /**
     * Built when the class is first loaded, so App.getContext() must already work before any code,
     * such as NotificationUtil, touches Server.
     */
    public static String ACTION_START_ACTIONS = App.getContext().getPackageName() + ".action.startActions";
    public static String ACTION_STOP_ACTIONS = App.getContext().getPackageName() + ".action.stopActions";
    public static String ACTION_IS_RUNNING = App.getContext().getPackageName() + ".action.isRunning";
    public static String ACTION_UNLOAD = App.getContext().getPackageName() + ".action.unload";
    public static String ACTION_ACTIVATE = App.getContext().getPackageName() + ".action.activate";
    public static String ACTION_DEACTIVATE = App.getContext().getPackageName() + ".action.deactivate";
    public static String ACTION_RECOVER = App.getContext().getPackageName() + ".action.recover";

    public static String ARG_FROM_WIDGET = App.getContext().getPackageName() + ".arg.fromWidget";
    public static String ARG_FROM_NOTIFICATION = App.getContext().getPackageName() + ".arg.fromNotification";



    private void init() {
        startThreads();
        mActivated = false;
        mActionStartedFromWidget = false;
        mUpdateNotification = false;
    }

    private void startThreads() {
        // Started once per service instance from init(); stopThreads quits it in onDestroy.
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
        mNotifHandler = new Handler(mThread.getLooper());
    }

    /**
     * Pending callbacks are removed before the looper quits so queued actions do not run after
     * destroy.
     */
    private void stopThreads() {
        mNotifHandler.removeCallbacksAndMessages(null);
        mAsyncHandler.removeCallbacksAndMessages(null);
        mThread.getLooper().quit();
    }

    protected Context getContext(){
        return mContext;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mContext = getApplicationContext();

        // The locale is applied to the application context so strings such as the pro-feature
        // toast use the chosen language.
        Util.setLocale(mContext, App.settings().getLanguage());

        super.onCreate();
        LogHelper.log(TAG, "onCreate");

        init();
        App.settings().addListener(this);
        // Enters the foreground at once with the shared notification ID.
        startForeground(NotificationUtil.NOTIFICATION_ID,
                NotificationUtil.buildActionsNotification());
    }

    @Override
    public void onDestroy() {
        LogHelper.log(TAG, "onDestroy");
        super.onDestroy();
        App.settings().removeListener(this);
        stopThreads();
        System.gc();
    }

    @Override
    public void onPrefChanged(String prefName) {
        if ( prefName.equals(SettingsHelper.KEY_PREF_LANGUAGE)) {
            Util.setLocale(mContext, App.settings().getLanguage());
        }
    }

    /**
     * Holds the service weakly so a queued task does not keep a destroyed service alive; if it was
     * collected, the task does nothing.
     */
    protected static class ProcessActionTask implements Runnable{
        Intent intent;
        ResultReceiver receiver;
        WeakReference<Server> outerPtr;

        public ProcessActionTask( Server outer,  Intent intent, ResultReceiver receiver) {
            outerPtr = new WeakReference<Server>(outer);
            this.intent = intent;
            this.receiver = receiver;
        }

        @Override
        public void run() {
            Server outer = outerPtr.get();
            if (outer != null) {
                outer.processAction(intent, receiver);
            }
        }
    }

    protected boolean processAction(Intent intent, ResultReceiver receiver) {
        // The action is non-null here because onStartCommand posts only intents that have one.
        if (intent.getAction().equals(Server.ACTION_START_ACTIONS)) {
            startActionsAction(intent, receiver);
        } else if (intent.getAction().equals(Server.ACTION_STOP_ACTIONS)) {
            stopActionsAction(intent, receiver);

        } else if (intent.getAction().equals(Server.ACTION_UNLOAD)) {
            unloadAction(intent, receiver);
        }
        return true;
    }


    protected void sendResult(ResultReceiver receiver, int code, boolean result) {
        sendResult(receiver, code, result, 0);
    }

    /**
     * The receiver must be non-null, or send throws NullPointerException; onStartCommand may pass
     * null when the extra is missing.
     */
    protected void sendResult(ResultReceiver receiver, int code, boolean result, int error) {
        Bundle data = new Bundle();
        data.putBoolean(KEY_RESULT, result);
        data.putInt(KEY_ERROR, error);
        receiver.send(code, data);
    }


    public synchronized boolean startActionsAction(Intent intent, ResultReceiver receiver) {
        LogHelper.log(TAG, "startActionsAction");

        boolean ret = true;
        // Only the presence of these extras counts, not their values.
        boolean fromNotification = intent.hasExtra(Server.ARG_FROM_NOTIFICATION);
        boolean fromWidget = intent.hasExtra(Server.ARG_FROM_WIDGET);

        if (fromNotification){
            Util.closeNotificationPanel();
        }

        // Without start conditions the user is sent to the permission screen only for notification
        // or widget taps, then the service unloads and false is returned.
        if (!ServerManager.hasStartConditions()) {
            if (fromNotification || fromWidget) {
                Intent i = new Intent(mContext, MainActivity.class);
                i.setAction(MainActivity.ACTION_CHECK_PERMISSIONS);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                mContext.startActivity(i);
            }

            unloadAction(null,null);
            ret = false;
        } else if ( !ActionController.i().isRunning() ) {
            startForeground(NotificationUtil.NOTIFICATION_ID,
                    NotificationUtil.buildActionsNotification());
            boolean fromUserAction = !(fromWidget || fromNotification);
            if (intent.getAction().equals(Server.ACTION_START_ACTIONS)) {
                boolean proExceeded=false;
                // Cleaning system apps needs pro; e.g. with that setting on and no pro, a toast is
                // shown and nothing starts.
                if (App.settings().getCleanSystemApps() ){
                    proExceeded = !App.isPro();
                }

                if (!proExceeded) {
                    ActionController.i().start(fromUserAction);
                } else {
                    String msg = getResources().getString(R.string.pro_proFeatureDialog_proFeatureMsg );
                    MsgHelper.toastLong(mContext, msg);
                }
            }
        }
        return ret;
    }

    public synchronized boolean stopActionsAction(Intent intent, ResultReceiver receiver) {
        LogHelper.log(TAG, "stopActionsAction");
        boolean ret = false;
        try {

            ActionController.i().stop();
            // The service stays loaded after stopping only while the activate-server setting is
            // on.
            if (!App.settings().getActivateServer()) {
                unloadAction(null,null);
            }
            ret = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return ret;
    }

    public synchronized boolean unloadAction(Intent intent, ResultReceiver receiver) {
        LogHelper.log(TAG, "unloadAction");

        boolean ret = false;

        try {

            if (ActionController.i().isRunning()) {
                ActionController.i().stop();
            }

            // Removing the notification and calling stopSelf leads to onDestroy, which stops the
            // worker thread.
            stopForeground(true);

            stopSelf();
            ret = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return ret;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        ResultReceiver receiver = null;
        // A null intent means the system restarted the sticky service.
        if (intent == null) {
            LogHelper.log(TAG, "onStartCommand   intent is null");
            // The system restarted the service with a null intent: treat it as a recovery
            action = Server.ACTION_RECOVER;
            intent = new Intent();
            intent.setAction(action);
        } else {
            LogHelper.log(TAG, "onStartCommand   action : " + intent.getAction());
            action = intent.getAction();
            receiver = intent.getParcelableExtra(Server.KEY_RECEIVER);
        }

        if (action != null) {
            try {
                if (action != null) {
                    // Actions are processed one by one on the worker thread
                    mAsyncHandler.post(new ProcessActionTask(this, intent, receiver));
                } else {
                    throw ( new Exception("Action is null"));
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }


        // START_STICKY asks the system to restart the service after it is killed, with the null
        // intent handled above.
        return START_STICKY;
    }

    /**
     * Default listener with an empty callback, meant to be overridden for the states of interest.
     */
    public static class ServerStateListener {

        public void onStateChanged(int state) {

        }

    }
}
