package com.privenex.taflib.services.deviceAdmin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The device admin component; each callback is handed to DeviceAdminManager.
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        DeviceAdminManager.i(context).onEnabled(context, intent);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        DeviceAdminManager.i(context).onDisabled(context, intent);
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        DeviceAdminManager.i(context).onPasswordChanged(context, intent);
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        DeviceAdminManager.i(context).onPasswordFailed(context, intent);
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        DeviceAdminManager.i(context).onPasswordSucceeded(context, intent);
    }
}
