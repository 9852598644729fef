package com.privenex.freecache;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around the app in tests: installed apps, and the app's singletons, which outlive a
 * test in Robolectric's class loader and are reset between tests.
 */
public class TestHost {

    /**
     * Installs an app with a launcher activity; flags are ApplicationInfo flags.
     */
    public static void installApp(String pkg, String label, int flags) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Runs the main looper while background threads work, for about ms milliseconds.
     */
    public static void idleMain(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs the main looper until done holds, for about 15 s at most.
     */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) idleMain(100);
    }

    /**
     * Grants what a clean needs: drawing over other apps and the app's accessibility service.
     */
    public static void grantCleanPermissions() {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.privenex.freecache/com.privenex.freecache.logic.AppAccessibilityService");
    }

    public static void resetSingletons() {
        Object db = ReflectionHelpers.getStaticField(com.privenex.freecache.db.DbHelper.class, "sInstance");
        if (db != null) ((com.privenex.freecache.db.DbHelper) db).close();
        ReflectionHelpers.setStaticField(com.privenex.freecache.db.DbHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.privenex.freecache.logic.ActionController.class, "sInstance", null);
        Object manager = ReflectionHelpers.getStaticField(com.privenex.uitasks.UiTaskManager.class, "sInstance");
        if (manager != null) ((com.privenex.uitasks.UiTaskManager) manager).release();
        ReflectionHelpers.setStaticField(com.privenex.uitasks.UiTaskManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.privenex.taflib.services.deviceAdmin.DeviceAdminManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.privenex.freecache.logic.AppAccessibilityService.class, "sInstance", null);
        EventBus.getDefault().removeAllStickyEvents();
    }
}
