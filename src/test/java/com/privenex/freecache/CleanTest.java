/*
 * Runs whole cleans as the user starts them, using MainActivity, the Server service and mHost in
 * the role of Settings. Robolectric only records started services, so the tests take the Server
 * intents from that record and run Server by hand: the start command first, then the stop command
 * once the app asks for it. mHost's runUntil moves the run forward until a condition holds, and
 * results are read from what mHost recorded, the overlay window, toasts and started activities.
 * Singletons are reset before and after each test, so the whitelist and other stored state do not
 * carry over.
 */
package com.privenex.freecache;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.privenex.freecache.db.AppEntity;
import com.privenex.freecache.db.ExceptionAppDB;
import com.privenex.freecache.logic.Server;
import com.privenex.uitasks.SettingsHost;
import com.privenex.uitasks.UiTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clean as the user starts it from the clean button, with SettingsHost playing Settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsHost.ShadowNode.class)
public class CleanTest {
    static final String NOTES = "com.example.notes";
    static final String MAPS = "com.example.maps";

    Application mApp;
    SettingsHost mHost;
    MainActivity mActivity;
    /**
     * Stays null until clickClean builds the service, which is why tearDown checks it before
     * destroying.
     */
    ServiceController<Server> mServer;

    @Before
    public void setUp() {
        TestHost.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
        TestHost.grantCleanPermissions();
        mHost = new SettingsHost();
        TestHost.installApp(NOTES, "Notes", 0);
        TestHost.installApp(MAPS, "Maps", 0);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (mServer != null) mServer.destroy();
        TestHost.resetSingletons();
    }

    /** Taps the clean button and runs the Server with the start intent, as the system would. */
    void clickClean() {
        mActivity.findViewById(R.id.clean).performClick();
        Intent start = nextServerIntent();
        assertEquals(Server.ACTION_START_ACTIONS, start.getAction());
        // Start ids 1 here and 2 for the stop give the two commands distinct, rising ids, as
        // successive real starts would have.
        mServer = Robolectric.buildService(Server.class, start).create().startCommand(0, 1);
    }

    /** Runs until the Server is asked to stop its actions, delivers that, and waits until it stops. */
    void runUntilServerStops() {
        // A one-element array lets the lambda hand back the intent it found, because a lambda can
        // only capture effectively final locals.
        Intent[] stop = new Intent[1];
        mHost.runUntil(() -> (stop[0] = nextServerIntent()) != null, 15000);
        assertEquals(Server.ACTION_STOP_ACTIONS, stop[0].getAction());
        mServer.withIntent(stop[0]).startCommand(0, 2);
        // isStoppedBySelf turns true only after the service has called stopSelf, so this waits for
        // Server to finish on its own.
        mHost.runUntil(() -> shadowOf(mServer.get()).isStoppedBySelf(), 15000);
    }

    Intent nextServerIntent() {
        Intent intent;
        // Each getNextStartedService call removes one intent from the record. Intents for other
        // services are dropped here and are never seen by a later call.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (new ComponentName(mApp, Server.class).equals(intent.getComponent())) return intent;
        }
        return null;
    }

    /**
     * The overlay is recognized as any window view that contains a close button, and null is
     * returned once that window has been removed.
     */
    static View overlay() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.findViewById(R.id.close) != null) return view;
        }
        return null;
    }

    boolean mainActivityStarted() {
        for (Intent intent : mHost.started) {
            if (new ComponentName(mApp, MainActivity.class).equals(intent.getComponent())) return true;
        }
        return false;
    }

    @Test
    public void cleanButtonClearsEachAppsCacheThenForceStopsSettings() {
        // Putting MAPS in storageRow makes Clear cache for Maps reachable only behind a Storage
        // row. The expected clicks therefore show a direct Clear cache for Notes and Storage
        // followed by Clear cache for Maps.
        mHost.storageRow.add(MAPS);
        clickClean();
        View[] overlay = new View[1];
        // The overlay is captured while it is shown, because it is gone by the time the Server
        // stops.
        mHost.runUntil(() -> (overlay[0] = overlay()) != null, 15000);
        runUntilServerStops();

        // Settings itself is opened last, then force stopped and the confirmation is accepted with
        // OK.
        assertEquals(Arrays.asList(NOTES, MAPS, SettingsHost.SETTINGS), mHost.detailsOpened);
        assertEquals(Arrays.asList("Clear cache@" + NOTES, "Storage@" + MAPS, "Clear cache@" + MAPS,
                "Force stop@" + SettingsHost.SETTINGS, "OK@" + SettingsHost.SETTINGS), mHost.clicks);
        assertNull(overlay());
        // The removed overlay keeps its final state: the last app cleaned, with the progress at
        // 100 and "100%". Both are private fields and are read by reflection.
        assertEquals("Maps", ((TextView) overlay[0].findViewById(R.id.app_name)).getText().toString());
        View donut = overlay[0].findViewById(R.id.progress);
        assertEquals(100f, (float) ReflectionHelpers.getField(donut, "mProgress"), 0.01f);
        assertEquals("100%", ReflectionHelpers.getField(donut, "mText"));
        assertTrue(mainActivityStarted());
    }

    @Test
    public void cleanWithEveryAppWhitelistedShowsCacheEmptyAndNoOverlay() {
        // With both apps whitelisted there is nothing to clean, so no details screen opens and
        // only the cache-empty toast appears.
        ExceptionAppDB.add(new AppEntity(NOTES));
        ExceptionAppDB.add(new AppEntity(MAPS));
        clickClean();
        runUntilServerStops();

        assertEquals(mApp.getString(R.string.msg_cacheEmpty), ShadowToast.getTextOfLatestToast());
        assertNull(overlay());
        assertEquals(Collections.emptyList(), mHost.detailsOpened);
    }

    @Test
    public void overlayCloseButtonStopsTheCleanAndGoesHome() {
        // With NOTES in loading, its details screen offers nothing to click (no clicks are
        // recorded), so the clean is still on the first app when close is pressed.
        mHost.loading.add(NOTES);
        clickClean();
        View[] overlay = new View[1];
        mHost.runUntil(() -> (overlay[0] = overlay()) != null && !mHost.detailsOpened.isEmpty(), 15000);
        // Posting puts the click on the overlay's message queue, so it runs during the next
        // runUntil, as a tap would.
        overlay[0].post(() -> overlay[0].findViewById(R.id.close).performClick());
        runUntilServerStops();

        // Closing sends the device home and stops the task manager, and the Server is still asked
        // to stop.
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_HOME),
                shadowOf(mHost.service).getGlobalActionsPerformed());
        assertNull(overlay());
        assertFalse(UiTaskManager.i().isRunning());
        assertEquals(Collections.singletonList(NOTES), mHost.detailsOpened);
        assertEquals(Collections.emptyList(), mHost.clicks);
        assertTrue(mainActivityStarted());
    }

    @Test
    public void cleanButtonAsksForOverlayThenAccessibilityPermission() {
        // With overlays refused, the overlay request comes first; the accessibility request only
        // appears once overlays are allowed and no accessibility service is enabled.
        ShadowSettings.setCanDrawOverlays(false);
        mActivity.findViewById(R.id.clean).performClick();
        Intent overlaySettings = clickOpenSettings(R.string.perm_overlayMsg);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
        assertEquals("package:com.privenex.freecache", overlaySettings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        mActivity.findViewById(R.id.clean).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, clickOpenSettings(R.string.perm_accessibilityMsg).getAction());
        // Neither refusal sends anything to Server.
        assertNull(nextServerIntent());
    }

    /** Checks that the latest dialog asks with msg, taps its button and returns the activity it started. */
    Intent clickOpenSettings(int msg) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, so that the started activity has been recorded
        // before it is read.
        TestHost.idleMain(0);
        return shadowOf(mActivity).getNextStartedActivity();
    }
}
