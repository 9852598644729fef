/*
 * Accessibility service that lets other code use its connected instance through static methods:
 * global home, back and power-dialog actions, a switch for UI tasking, and a most-recent-first
 * list of app packages. The instance is stored in onServiceConnected and cleared by release() on
 * unbind or destroy. Until then the static helpers do nothing, log, or return an empty list.
 * Window-state-change events go to UiTaskManager while UI tasking is enabled. Otherwise they
 * update the recent-app list. On connect it also calls ServerManager.recover().
 */
package com.privenex.freecache.logic;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.UiTaskManager;

import java.util.ArrayList;
import java.util.List;

public class MainAccessibilityService3 extends AccessibilityService {
    public static String TAG = MainAccessibilityService3.class.getSimpleName();

    /**
     * Null until the system connects the service, and set back to null by release(), so every
     * static entry point must check it.
     */
    private static MainAccessibilityService3 sInstance = null;

     private Context mContext;

    private void init() {

    }

    private void release() {
        sInstance = null;
    }

    /**
     * May return null when the service is not connected, so callers must check the result.
     */
    public static MainAccessibilityService3 i() {
        return sInstance;
    }



    @Override
    public void onInterrupt() {
        LogHelper.log(TAG, "onInterrupt");

    }

    @Override
    public void onDestroy() {
        LogHelper.log(TAG, "onDestroy");
        super.onDestroy();
        // onUnbind normally clears the instance first, so by this point it is often already null.
        if (sInstance != null) {
            release();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.log(TAG, "onUnbind");

        release();
        return super.onUnbind(intent);
    }


    /**
     * Static synchronized methods lock the class, so they run one at a time with each other but
     * not with onAccessibilityEvent.
     */
    public static synchronized void performHomeAction() {
        if (sInstance != null) {
            sInstance.performGlobalAction(GLOBAL_ACTION_HOME);
        }
    }

    public static synchronized void performBackAction() {
        if (sInstance != null) {
            sInstance.performGlobalAction(GLOBAL_ACTION_BACK);
        }
    }

    public static synchronized void openPowerMenu() {
        if (sInstance != null) {
            sInstance.openPowerMenuImpl();
        }
    }

    private void openPowerMenuImpl() {
        // GLOBAL_ACTION_POWER_DIALOG needs API 21, so on older devices the request is silently
        // skipped.
        if (Build.VERSION.SDK_INT>=21)
           performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
    }


    public static synchronized void disableUiTasking() {
        if (sInstance != null) {
            sInstance.mEnableUiTasking = false;
        } else {
            LogHelper.log(TAG, "null instance");
        }
    }

    public static synchronized void enableUiTasking() {
        if (sInstance != null) {
            sInstance.mEnableUiTasking = true;
        } else {
            LogHelper.log(TAG, "null instance");
        }
    }

    @Override
    public void onCreate() {
        LogHelper.log(TAG, "onCreate");
        mContext = getApplicationContext();

        // mApps is created here, before any event arrives, because onAccessibilityEvent and
        // getRunningApps use it without a null check.
        this.mApps = new ArrayList<String>();
        this.mLastApp = "";
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        LogHelper.log(TAG, "onServiceConnected");

        sInstance = this;
        init();
        ServerManager.recover();
    }

    AccessibilityNodeInfo mSource;

    String mLastApp;
    /**
     * Starts false, so events feed the recent-app list until enableUiTasking() is called.
     */
    boolean mEnableUiTasking=false;

    private String getEventType(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                return "TYPE_NOTIFICATION_STATE_CHANGED";



            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                return "TYPE_VIEW_CLICKED";

            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                return "TYPE_VIEW_LONG_CLICKED";

            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                return "TYPE_VIEW_SELECTED";

            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                return "TYPE_VIEW_FOCUSED";



            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                return "TYPE_WINDOW_STATE_CHANGED";

            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                return "TYPE_VIEW_HOVER_ENTER";

            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                return "TYPE_VIEW_HOVER_EXIT";

            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                return "TYPE_WINDOW_CONTENT_CHANGED";

            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                return "TYPE_VIEW_SCROLLED";

            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";

            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                return "TYPE_VIEW_ACCESSIBILITY_FOCUSED";

            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";

            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                return "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";

            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                return "TYPE_GESTURE_DETECTION_START";

            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                return "TYPE_GESTURE_DETECTION_END";

            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                return "TYPE_TOUCH_INTERACTION_START";

            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                return "TYPE_TOUCH_INTERACTION_END";

            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                return "TYPE_VIEW_CONTEXT_CLICKED";

            default: return "" + event.getEventType();
        }
    }

    /**
     * Package names with the most recent first, each package at most once.
     */
    List<String> mApps;
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
         try {
            if ( event != null && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ) {

                if (mEnableUiTasking)
                    UiTaskManager.i().onAccessibilityEvent(event);
                else {


                    if (event.getPackageName() != null) {
                        String pname = event.getPackageName().toString();
                        // Repeated events from the same foreground package are ignored; for the
                        // sequence A, B, A the list becomes [A], then [B, A], then [A, B], because
                        // the old entry is removed before inserting at index 0.
                        if (!pname.equals(mLastApp)) {

                            if (mApps.contains(pname))
                            {
                                mApps.remove(pname);
                            }

                            mApps.add(0, pname);

                            mLastApp = pname;

                        }
                    }
                }
            }
        }
        catch (Exception e ) {
            // Any exception is logged and swallowed so it never escapes the framework callback.
            LogHelper.logx(e );
        }

    }


    /**
     * Returns the service's own mApps list, not a copy, so callers see later updates; with no
     * instance they get a fresh empty list.
     */
    public static synchronized List<String> getRunningApps() {

        return sInstance != null ? sInstance.mApps : new ArrayList<String>() ;
   }




}
