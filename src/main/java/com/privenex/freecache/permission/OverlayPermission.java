package com.privenex.freecache.permission;

import android.os.Build;
import android.provider.Settings;

import com.privenex.freecache.App;

public class OverlayPermission {

    /**
     * Before API 23 the manifest permission is granted at install.
     */
    public static boolean hasOverlayPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(App.getContext());
        }
        return true;
    }
}
