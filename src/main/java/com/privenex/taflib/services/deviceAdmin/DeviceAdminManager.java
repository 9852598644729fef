/*
 * Wraps DevicePolicyManager for one device admin component: it checks and removes admin status,
 * opens the system prompt that adds the admin, and reads or sets the minimum password length. A
 * single shared instance is obtained through i. Callers must pass their Activity or Fragment
 * result into onActivityResult so the prompt's outcome reaches listeners. The onEnabled,
 * onDisabled and onPassword methods take the same arguments as receiver callbacks and pass each
 * event on to every Listener in mListeners; their Intent is not used.
 */
package com.privenex.taflib.services.deviceAdmin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

public class DeviceAdminManager
{
    public static String TAG = DeviceAdminManager.class.getSimpleName();

    /**
     * Request code used by both enableDeviceAdmin overloads; onActivityResult handles only results
     * that carry this code.
     */
    static final int REQUEST_ENABLE = 50;

    private static DeviceAdminManager sInstance = null;

    /**
     * Creates the instance on the first call; synchronized so two threads cannot each create one.
     * The context from that first call is kept for the instance's life, and later contexts are
     * ignored.
     */
    public static synchronized DeviceAdminManager i(Context context)
    {
        if(sInstance == null)
            sInstance = new DeviceAdminManager(context);
        return sInstance;
    }

    Context mContext;
    ComponentName mDeviceAdminReceiver;
    DevicePolicyManager mDevicePolicyManager;

    WeakArrayList<Listener> mListeners;

    public DeviceAdminManager(Context context){

        mContext = context;
        mDevicePolicyManager = (DevicePolicyManager)context.getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        // Names MyDeviceAdminReceiver in the caller's package; every policy call and the add-admin
        // prompt use this component.
        mDeviceAdminReceiver = new ComponentName(context, MyDeviceAdminReceiver.class);

        mListeners = new WeakArrayList<>();
    }

    public void addListener(Listener listener){
        mListeners.add(listener);
    }

    public void disableDeviceAdmin() {
        LogHelper.log(TAG, "disableDeviceAdmin");
        // Checking first means removeActiveAdmin is called only while this component is an active
        // admin.
        if(isDeviceAdminEnabled()) {
            mDevicePolicyManager.removeActiveAdmin(mDeviceAdminReceiver);

        }
    }

    public void enableDeviceAdmin(Activity activity) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminReceiver);


        // The result returns to this activity's onActivityResult with REQUEST_ENABLE, and it must
        // be passed on to this class's onActivityResult to reach listeners.
        activity.startActivityForResult(intent, REQUEST_ENABLE);
    }

    public void enableDeviceAdmin(Fragment fragment) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminReceiver);


        // Same as the Activity variant, except the result is delivered to the fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, REQUEST_ENABLE);
    }

    public int getMinPasswordLength(){
        int minLength = 0;
        // Any exception is logged and 0 is returned, so 0 means either no minimum is set or the
        // read failed.
        try{
            minLength =  mDevicePolicyManager.getPasswordMinimumLength(mDeviceAdminReceiver);
        }catch(Exception e){
            LogHelper.logx(e);
        }

        return minLength;
    }

    public DevicePolicyManager getPolicyManager(){
        return mDevicePolicyManager;
    }

    public boolean isDeviceAdminEnabled() {
        return mDevicePolicyManager.isAdminActive(mDeviceAdminReceiver);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean success = false;
        LogHelper.log(TAG, "onActivityResult");
        // Other request codes return false so the caller can go on handling them itself.
        if (requestCode == REQUEST_ENABLE) {
            if (resultCode == Activity.RESULT_OK) {
                LogHelper.log(TAG, "REQUEST_ENABLE");
            }

            // Listeners get true only for RESULT_OK and get false for a cancel, yet the method
            // still returns true because the request was handled.
            for(Listener listener : mListeners){
                listener.onEnableResult(resultCode == Activity.RESULT_OK);
            }
            success = true;
        }

        return success;
    }

    public void onDisabled(Context context, Intent intent){
        for(Listener listener:mListeners){
            listener.onDisabled(context);
        }
    }

    public void onEnabled(Context context, Intent intent){
        for(Listener listener:mListeners){
            listener.onEnabled(context);
        }
    }
    public void onPasswordChanged(Context context, Intent intent){
        for(Listener listener:mListeners){
            listener.onPasswordChanged(context);
        }
    }

    public void onPasswordFailed(Context context, Intent intent){
        for(Listener listener:mListeners){
            listener.onPasswordFailed(context);
        }
    }
    public void onPasswordSucceeded(Context context, Intent intent){
        for(Listener listener:mListeners){
            listener.onPasswordSucceeded(context);
        }
    }

    public void removeListener(Listener listener){
        mListeners.remove(listener);
    }

    /**
     * Exceptions, such as the one thrown when this component is not an active admin, are logged
     * and swallowed, so callers get no sign that the limit was not set.
     */
    public void setMinPasswordLength(int minLength){
        try{
            mDevicePolicyManager.setPasswordMinimumLength(mDeviceAdminReceiver, minLength);
        }catch(Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * A plain class with empty methods rather than an interface, so a subclass overrides only the
     * events it needs.
     */
    public static class Listener{
        public void onDisabled(Context context){}
        public void onEnabled(Context context){}
        public void onPasswordChanged(Context context){}
        public void onPasswordFailed(Context context){}
        public void onPasswordSucceeded(Context context){}
        public void onEnableResult(Boolean success){}
    }
}
