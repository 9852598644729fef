/*
 * Tests the Server service, its notification buttons, the ActionController clean run, and the
 * permission check that goes through MainActivity. The server is built with a ServiceController
 * and started with a given intent. A button tap is simulated by giving the button's saved
 * PendingIntent intent to the same controller as a new start command. Singletons are reset before
 * and after each test, and a server that is still held is destroyed in tearDown.
 */
package com.privenex.freecache.logic;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.privenex.freecache.MainActivity;
import com.privenex.freecache.R;
import com.privenex.freecache.TestHost;
import com.privenex.freecache.logic.actions.Action;
import com.privenex.freecache.prefs.SettingsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    Application mApp;
    ServiceController<Server> mServer;

    @Before
    public void setUp() {
        TestHost.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Null when a test never started a server, or when it destroyed the server itself.
        if (mServer != null) mServer.destroy();
        TestHost.resetSingletons();
    }

    Server startServer(Intent intent) {
        mServer = Robolectric.buildService(Server.class, intent);
        // Start command with flags 0 and start id 1; taps use start id 2.
        return mServer.create().startCommand(0, 1).get();
    }

    /** Fires a notification button's PendingIntent at the server, as the system would. */
    void tap(Notification.Action button) {
        // withIntent swaps the controller's intent, so the running instance receives the button's
        // action just as a new start would.
        mServer.withIntent(shadowOf(button.actionIntent).getSavedIntent()).startCommand(0, 2);
    }

    /**
     * Null once the server has cancelled its notification.
     */
    Notification shownNotification() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationUtil.NOTIFICATION_ID);
    }

    /** Polls until the server stopped itself, or about 15 s. */
    static void awaitStopped(Service service) {
        TestHost.idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void notificationHasButtonsAndExitUnloads() {
        Server server = startServer(new Intent(mApp, Server.class).setAction(Server.ACTION_RECOVER));
        Notification notification = shownNotification();
        assertNotNull(notification);
        assertEquals(2, notification.actions.length);

        // Button 0 is exit and button 1 is close apps; each carries the Server action it triggers.
        Intent exit = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Intent closeApps = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals(Server.ACTION_UNLOAD, exit.getAction());
        assertEquals(Server.ACTION_START_ACTIONS, closeApps.getAction());
        assertTrue(closeApps.hasExtra(Server.ARG_FROM_NOTIFICATION));
        // The host's notifications are light (dark title text), so the dark icons are used.
        assertEquals(R.drawable.ic_notif_exit_dark, notification.actions[0].icon);
        assertEquals(R.drawable.ic_notif_activate_dark, notification.actions[1].icon);

        // Exit sends ACTION_UNLOAD, which must both stop the service and remove its notification.
        tap(notification.actions[0]);
        awaitStopped(server);
        assertTrue(shadowOf(server).isStoppedBySelf());
        assertNull(shownNotification());
    }

    @Test
    public void cleanStoppedAndStartedAgainKeepsTheNewRun() throws InterruptedException {
        TestHost.grantCleanPermissions();
        TestHost.installApp("com.example.notes", "Notes", 0);
        // Permissions are granted and one app is installed so that the run has something to close.
        ActionController controller = ActionController.i();
        controller.start(false);
        // The first run's close-apps action and worker thread are read by reflection, so this test
        // can lock that action and later wait for its worker.
        Object firstRun = ReflectionHelpers.getField(controller.mActionManager, "mCloseApps");
        Thread firstWorker = ReflectionHelpers.getField(controller, "mThread");
        // Holding the first run's lock keeps its worker waiting until the new run has begun.
        synchronized (firstRun) {
            controller.stop();
            controller.start(false);
        }
        // Waiting for the old worker to end first shows that its ending neither stops the
        // controller nor stops the new run.
        firstWorker.join();

        Action secondRun = ReflectionHelpers.getField(controller.mActionManager, "mCloseApps");
        assertTrue(controller.isRunning());
        assertTrue(secondRun.isRunning());
        Thread secondWorker = ReflectionHelpers.getField(controller, "mThread");
        // Stopped and joined so that no worker thread outlives the test.
        controller.stop();
        secondWorker.join();
    }

    @Test
    public void closeAppsTapWithoutPermissionsChecksThemAndUnloads() {
        Server server = startServer(new Intent(mApp, Server.class).setAction(Server.ACTION_RECOVER));
        tap(shownNotification().actions[1]);
        awaitStopped(server);
        assertTrue(shadowOf(server).isStoppedBySelf());
        assertNull(shownNotification());
        // Before starting the check screen, the server broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, and
        // that is its first broadcast.
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS,
                shadowOf(mApp).getBroadcastIntents().get(0).getAction());
        Intent check = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_CHECK_PERMISSIONS, check.getAction());
        assertEquals(MainActivity.class.getName(), check.getComponent().getClassName());

        // No overlay permission yet: MainFragment asks for it first.
        Robolectric.buildActivity(MainActivity.class, check).setup();
        // Gives the screen time to post and show its dialog before the assertion.
        TestHost.idleMain(100);
        assertDialogMessage(R.string.perm_overlayMsg);
        // With it granted, the accessibility service is what is missing.
        ShadowSettings.setCanDrawOverlays(true);
        // A new activity with the same intent, now that the overlay check passes.
        Robolectric.buildActivity(MainActivity.class, check).setup();
        TestHost.idleMain(100);
        assertDialogMessage(R.string.perm_accessibilityMsg);
    }

    @Test
    public void checkPermissionsIntentToOpenMainScreenShowsDialog() {
        // The screen is already up, so the check request arrives through onNewIntent instead of
        // onCreate.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idleMain(100);
        main.newIntent(new Intent(mApp, MainActivity.class).setAction(MainActivity.ACTION_CHECK_PERMISSIONS));
        TestHost.idleMain(100);
        assertDialogMessage(R.string.perm_overlayMsg);
    }

    void assertDialogMessage(int msgId) {
        // Reads the newest dialog's message view and requires that dialog to be showing.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(mApp.getString(msgId), message.getText().toString());
    }

    @Test
    public void accessibilityConnectRecoversServerOnlyWhenActivated() {
        AppAccessibilityService service = Robolectric.buildService(AppAccessibilityService.class).create().get();
        service.onServiceConnected();
        // The activation preference is not set yet, so connecting starts no service.
        assertNull(shadowOf(mApp).getNextStartedService());

        // commit() writes synchronously, so the next connect sees the setting.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(SettingsHelper.KEY_PREF_ACTIVATE_SERVER, true).commit();
        service.onServiceConnected();
        Intent recover = shadowOf(mApp).getNextStartedService();
        assertEquals(Server.ACTION_RECOVER, recover.getAction());
        assertEquals(Server.class.getName(), recover.getComponent().getClassName());
        // Starting the server with the intent the service sent must keep it running, with its
        // notification shown, and must not make it stop itself.
        Server server = startServer(recover);
        TestHost.idleMain(200);
        assertFalse(shadowOf(server).isStoppedBySelf());
        assertNotNull(shownNotification());
    }

    @Test
    public void languageChangeSetsServerLocale() {
        Server server = startServer(new Intent(mApp, Server.class).setAction(Server.ACTION_RECOVER));
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(SettingsHelper.KEY_PREF_LANGUAGE, "de").commit();
        // Lets the server's reaction to the preference change run on the main looper.
        TestHost.idleMain(0);
        assertEquals("de", server.getContext().getResources().getConfiguration().locale.getLanguage());

        // Once destroyed, the server no longer follows the setting.
        mServer.destroy();
        // Nulled so tearDown does not destroy the server a second time.
        mServer = null;
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(SettingsHelper.KEY_PREF_LANGUAGE, "fr").commit();
        TestHost.idleMain(0);
        assertEquals("de", server.getContext().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void startWithSystemAppsWithoutProShowsProMessageAndCleansNothing() {
        TestHost.grantCleanPermissions();
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(SettingsHelper.KEY_PREF_CLEAN_SYSTEM_APPS, true).commit();

        // Cleaning system apps is asked for without pro: the server must toast the pro message and
        // must not start the controller.
        startServer(new Intent(mApp, Server.class).setAction(Server.ACTION_START_ACTIONS));
        // The toast comes asynchronously, so the test polls for it for up to about 15 s.
        TestHost.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(mApp.getString(R.string.pro_proFeatureDialog_proFeatureMsg), ShadowToast.getTextOfLatestToast());
        assertFalse(ActionController.i().isRunning());
    }
}
