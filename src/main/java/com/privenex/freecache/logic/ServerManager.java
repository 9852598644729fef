/*
 * Builds intents for the Server service and sends them, each carrying one action string (recover,
 * start actions, stop actions or unload) that Server acts on. Every request goes through
 * startService, which picks the foreground start on Android O and later. hasStartConditions checks
 * the two things needed first: the accessibility service being enabled and overlay permission
 * being granted.
 */
package com.privenex.freecache.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.privenex.freecache.App;
import com.privenex.freecache.permission.OverlayPermission;
import com.privenex.freecache.utils.FeatureUtil;

public class ServerManager {
    private static String TAG = ServerManager.class.getSimpleName();

    /**
     * Returns true only when both checks pass; when accessibility is off, the overlay check is not
     * reached.
     */
    public static boolean hasStartConditions() {
        if (!FeatureUtil.isAccessibilityServiceEnabled()) {
            return false;
        }

        if (!OverlayPermission.hasOverlayPermissionGranted()) {
            return false;
        }

        return true;
    }

    /**
     * Sends ACTION_RECOVER only if settings record the server as activated, so a server the user
     * left off stays off.
     */
    public static void recover() {
        if (App.settings().getActivateServer()) {
            Intent intent = new Intent(App.getContext(), Server.class);
            intent.setAction(Server.ACTION_RECOVER);
            startService(App.getContext(), intent);
        }
    }


    public static  void startActions(){
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_START_ACTIONS);
        startService(App.getContext(), intent);
    }

    /**
     * From API 26, a service started while the app is in the background must be started with
     * startForegroundService. Older versions use plain startService.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }


    /**
     * Stopping is also sent as a start request; only the action string tells Server to stop.
     */
    public static void stopActions(){
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_STOP_ACTIONS);
        startService(App.getContext(), intent);
    }

    public static void stopServer(){
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_UNLOAD);
        startService(App.getContext(), intent);
    }
}
