/*
 * Android accessibility service that, while connected, publishes itself through a static instance
 * so static helpers can trigger back, home and power-dialog global actions and switch UI tasking
 * on or off. Enabling UI tasking rewrites the service info to receive window-state-changed events
 * with view IDs, and those events are forwarded to UiTaskManager; disabling clears the event types
 * and flags. The static instance is set in onServiceConnected, which then calls
 * ServerManager.recover, and cleared on unbind or destroy. Static calls made while it is null only
 * log or do nothing.
 */
package com.privenex.freecache.logic;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.UiTaskManager;

public class AppAccessibilityService extends AccessibilityService
{
    public static String TAG = AppAccessibilityService.class.getSimpleName();

    /**
     * Null means no connected service, so every static helper checks it before use.
     */
    private static AppAccessibilityService sInstance = null;

    private Context mContext;

    /**
     * Read by updateServiceInfo to build the event filter and by onAccessibilityEvent to gate
     * forwarding; both must agree.
     */
    boolean mEnableUiTasking = false;

    AccessibilityNodeInfo mSource;

    /**
     * Sets the flag before rebuilding the service info, so updateServiceInfo sees the new value.
     */
    public static synchronized void disableUiTasking()
    {

        if (sInstance!=null){
            sInstance.mEnableUiTasking = false;
        sInstance.updateServiceInfo();
        } else {
            LogHelper.log(TAG, "null instance");
        }
    }

    public static synchronized void enableUiTasking(){
        if (sInstance!=null){
        sInstance.mEnableUiTasking= true;
        sInstance.updateServiceInfo();
        } else {
            LogHelper.log(TAG, "null instance");
        }
    }

    /**
     * Maps event types to readable names for logging; any type not listed comes back as its
     * decimal number.
     */
    private String getEventType(AccessibilityEvent event) {
        String eventType;
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                eventType = "TYPE_NOTIFICATION_STATE_CHANGED";
                break;
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                eventType = "TYPE_VIEW_CLICKED";
                break;
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                eventType = "TYPE_VIEW_FOCUSED";
                break;

            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                eventType = "TYPE_VIEW_LONG_CLICKED";
                break;
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                eventType = "TYPE_VIEW_SELECTED";
                break;
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                eventType = "TYPE_WINDOW_STATE_CHANGED";
                break;
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                eventType = "TYPE_GESTURE_DETECTION_START";
                break;
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                eventType = "TYPE_GESTURE_DETECTION_END";
                break;

            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                eventType = "TYPE_TOUCH_INTERACTION_START";
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                eventType = "TYPE_TOUCH_INTERACTION_END";
                break;
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                eventType = "TYPE_VIEW_HOVER_ENTER";
                break;
            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                eventType = "TYPE_VIEW_HOVER_EXIT";
                break;
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                eventType = "TYPE_VIEW_SCROLLED";
                break;
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                eventType = "TYPE_VIEW_TEXT_SELECTION_CHANGED";
                break;
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                eventType = "TYPE_WINDOW_CONTENT_CHANGED";
                break;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                eventType = "TYPE_VIEW_ACCESSIBILITY_FOCUSED";
                break;
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                eventType = "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";
                break;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                eventType = "TYPE_VIEW_TEXT_SELECTION_CHANGED";
                break;
            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                eventType = "TYPE_VIEW_CONTEXT_CLICKED";
                break;
            default:
                eventType = "" + event.getEventType();
                break;
        }
        return eventType;
    }

    public static AppAccessibilityService i() {
        return sInstance;
    }


    private void init(){

    }
    public static synchronized void openPowerMenu()
    {
        if (sInstance!=null)
            sInstance.openPowerMenuImpl();
    }

    /**
     * The power-dialog global action needs API 21 (Lollipop); on older versions the call does
     * nothing.
     */
    private void openPowerMenuImpl()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
        }
    }

    public static synchronized void performBackAction()
    {
        if (sInstance!=null)
            sInstance.performGlobalAction(GLOBAL_ACTION_BACK);
    }

    public static synchronized void performHomeAction()
    {
        if (sInstance!=null)
            sInstance.performGlobalAction(GLOBAL_ACTION_HOME);
    }


    /**
     * Only nulls the static reference, so static helpers stop reaching this service.
     */
    private void release(){
        sInstance = null;
    }
     /**
      * Starts from zero event types and flags each time, so disabling leaves them cleared.
      * Enabling adds only window-state-changed events and FLAG_REPORT_VIEW_IDS, which lets node
      * info carry view resource IDs. Nothing happens if getServiceInfo returns null.
      */
     private void updateServiceInfo()
    {
        LogHelper.log(TAG, "updateServiceInfo() ");
        AccessibilityServiceInfo info = getServiceInfo();
        if (info !=null)
        {
            info.eventTypes = 0;
            info.flags = 0;


            if (mEnableUiTasking)
            {
                info.eventTypes |= AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
                info.flags = info.flags |AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
            }

            setServiceInfo(info);
        }
    }
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {

        try
        {
            // Forwards only window-state changes and only while UI tasking is on; any exception
            // from UiTaskManager is logged so it never leaves the callback.
            if (event!=null && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && mEnableUiTasking )
            {
                UiTaskManager.i().onAccessibilityEvent(event);
            }
        } catch (Exception e)
        {
            LogHelper.logx(e);
        }



    }


    @Override
    public void onCreate()
    {
        LogHelper.log(TAG, "onCreate");

        mContext = getApplicationContext();
    }

    @Override
    public void onDestroy()
    {
        LogHelper.log(TAG, "onDestroy");
        super.onDestroy();
        if (sInstance!=null) release();

    }


    @Override
    public void onInterrupt()
    {
        LogHelper.log(TAG, "onInterrupt");
    }


    @Override
    public void onServiceConnected()
    {
        super.onServiceConnected();
        LogHelper.log(TAG, "onServiceConnected");
        // The instance is published before ServerManager.recover, so recovery code can already use
        // the static helpers.
        sInstance = this;

        init();

        ServerManager.recover();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        LogHelper.log(TAG, "onUnbind");
        // Clears the instance when the system unbinds, before the superclass handles the unbind.
        release();
        return super.onUnbind(intent);
    }

}
