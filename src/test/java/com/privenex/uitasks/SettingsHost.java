package com.privenex.uitasks;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.freecache.TestHost;
import com.privenex.freecache.logic.AppAccessibilityService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Settings app and the accessibility framework in tests. It answers the details
 * intent and the clicks with window trees like the Settings screens, and delivers their
 * window-state events to the connected AppAccessibilityService on the main thread.
 * Tests using it need @Config(shadows = SettingsHost.ShadowNode.class).
 */
public class SettingsHost {
    public static final String SETTINGS = "com.android.settings";

    /** Node look-ups over the tree built here; Robolectric answers them with nothing. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowNode extends ShadowAccessibilityNodeInfo {
        @RealObject AccessibilityNodeInfo mReal;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(mReal, text.toLowerCase(Locale.ROOT), null, found);
            return found;
        }

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String id) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(mReal, null, id, found);
            return found;
        }

        private static void collect(AccessibilityNodeInfo node, String text, String id, List<AccessibilityNodeInfo> found) {
            CharSequence t = node.getText();
            if (text != null ? t != null && t.toString().toLowerCase(Locale.ROOT).contains(text)
                    : id.equals(node.getViewIdResourceName())) {
                found.add(node);
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                collect(node.getChild(i), text, id, found);
            }
        }
    }

    /** The Settings strings the tasks look up by name. */
    static class SettingsResources extends Resources {
        static final String[][] STRINGS = {
                {"clear_cache_btn_text", "Clear cache"}, {"storage_label", "Storage"}, {"force_stop", "Force stop"}};

        SettingsResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        @Override
        public int getIdentifier(String name, String defType, String defPackage) {
            for (int i = 0; i < STRINGS.length; i++) {
                if (STRINGS[i][0].equals(name)) return 0x7f990000 + i;
            }
            return 0;
        }

        @Override
        public String getString(int id) {
            return id >= 0x7f990000 ? STRINGS[id - 0x7f990000][1] : super.getString(id);
        }
    }

    /** What the user would have seen done: "Clear cache@pkg", "Storage@pkg", "Force stop@pkg", "OK@pkg". */
    public final List<String> clicks = Collections.synchronizedList(new ArrayList<String>());
    /** The packages whose details screen was opened, in order. */
    public final List<String> detailsOpened = new ArrayList<>();
    /** Every other activity start the app made. */
    public final List<Intent> started = new ArrayList<>();
    /** Packages whose details show a Storage row rather than Clear cache. */
    public final Set<String> storageRow = new HashSet<>();
    /** Packages whose details screen is still loading: it shows only the app's name. */
    public final Set<String> loading = new HashSet<>();
    /** Packages that are not running: their Force stop button is disabled. */
    public final Set<String> stopped = new HashSet<>();

    public final AppAccessibilityService service;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public SettingsHost() {
        PackageInfo info = new PackageInfo();
        info.packageName = SETTINGS;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SETTINGS;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ShadowPackageManager.resources.put(SETTINGS,
                new SettingsResources(RuntimeEnvironment.getApplication().getResources()));
        service = Robolectric.setupService(AppAccessibilityService.class);
        service.onServiceConnected();
    }

    /**
     * Runs the phone (main looper, clock, Settings) until done holds; fails after timeoutMs.
     * The clock moves with real time, so that background loopers' delayed work comes due.
     */
    public void runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if ("android.settings.APPLICATION_DETAILS_SETTINGS".equals(intent.getAction())) {
                    String pkg = intent.getData().getSchemeSpecificPart();
                    detailsOpened.add(pkg);
                    show("com.android.settings.applications.InstalledAppDetailsTop", details(pkg));
                } else {
                    started.add(intent);
                }
            }
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            TestHost.idleMain(0);
        }
    }

    AccessibilityNodeInfo details(String pkg) {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, null);
        add(root, node("android.widget.TextView", pkg, null));
        if (loading.contains(pkg)) return root;
        AccessibilityNodeInfo buttons = node("android.widget.LinearLayout", null, null);
        add(buttons, node("android.widget.Button", "Open", null));
        AccessibilityNodeInfo forceStop = button("Force stop", null, pkg,
                () -> show("android.app.AlertDialog", confirm(pkg)));
        forceStop.setEnabled(!stopped.contains(pkg));
        add(buttons, forceStop);
        add(root, buttons);
        if (storageRow.contains(pkg)) {
            AccessibilityNodeInfo row = button(null, null, pkg,
                    () -> show("com.android.settings.SubSettings", storage(pkg)));
            row.setClassName("android.widget.LinearLayout");
            add(row, node("android.widget.TextView", "Storage", null));
            add(row, node("android.widget.TextView", "12 MB used in internal storage", null));
            add(root, row);
        } else {
            add(root, button("Clear cache", null, pkg, null));
        }
        return root;
    }

    AccessibilityNodeInfo storage(String pkg) {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, null);
        add(root, node("android.widget.TextView", "Storage", null));
        add(root, button("Clear storage", null, pkg, null));
        add(root, button("Clear cache", null, pkg, null));
        return root;
    }

    AccessibilityNodeInfo confirm(String pkg) {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, null);
        add(root, node("android.widget.TextView", "Force stop?", null));
        add(root, button("Cancel", "android:id/button2", pkg, null));
        add(root, button("OK", "android:id/button1", pkg, null));
        return root;
    }

    static void add(AccessibilityNodeInfo parent, AccessibilityNodeInfo child) {
        ((ShadowAccessibilityNodeInfo) Shadow.extract(parent)).addChild(child);
    }

    AccessibilityNodeInfo node(String cls, String text, String id) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setClassName(cls);
        n.setText(text);
        n.setViewIdResourceName(id);
        n.setEnabled(true);
        return n;
    }

    /** A clickable node; a click is recorded (by its text, or the first child's) and then reacts. */
    AccessibilityNodeInfo button(String text, String id, String pkg, Runnable reaction) {
        AccessibilityNodeInfo n = node("android.widget.Button", text, id);
        n.setClickable(true);
        ((ShadowAccessibilityNodeInfo) Shadow.extract(n)).setOnPerformActionListener((action, args) -> {
            if (action != AccessibilityNodeInfo.ACTION_CLICK) return false;
            CharSequence label = n.getText() != null ? n.getText() : n.getChild(0).getText();
            clicks.add(label + "@" + pkg);
            if (reaction != null) mMain.post(reaction);
            return true;
        });
        return n;
    }

    /** Delivers the window's state-change event to the service, as the framework does on the main thread. */
    void show(String windowClass, AccessibilityNodeInfo root) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName(windowClass);
        event.setPackageName(SETTINGS);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        service.onAccessibilityEvent(event);
    }
}
