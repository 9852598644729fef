package com.privenex.freecache.utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.privenex.freecache.App;
import com.privenex.freecache.logic.AppAccessibilityService;

public class FeatureUtil {

    /**
     * Whether the user has turned on AppAccessibilityService in the accessibility settings.
     */
    public static boolean isAccessibilityServiceEnabled() {
        Context context = App.getContext();
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) return false;

        ComponentName service = new ComponentName(context, AppAccessibilityService.class);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String name : splitter) {
            if (service.equals(ComponentName.unflattenFromString(name))) return true;
        }
        return false;
    }
}
