/*
 * Checks the main screen against three installed apps, Clock among them as a system app: the
 * storage arc, the installed and whitelist lists, the two app-kind switches, and adding to and
 * removing from the whitelist. The lists fill in after the screen opens, so the tests poll with
 * await and awaitLabels instead of asserting right after setup. awaitLabels measures and lays out
 * a RecyclerView on each poll, so rows for the latest data exist as children before their labels
 * are read. Singletons are reset around each test, and open keeps the controller so the activity
 * can be torn down.
 */
package com.privenex.freecache;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.privenex.freecache.db.AppEntity;
import com.privenex.freecache.db.ExceptionAppDB;
import com.privenex.freecache.ui.listDialog.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Reassigned by each call to open, so tearDown destroys only the activity opened last.
     */
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        TestHost.resetSingletons();
        TestHost.installApp("com.example.notes", "Notes", 0);
        TestHost.installApp("com.example.maps", "Maps", 0);
        TestHost.installApp("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
    }

    @After
    public void tearDown() {
        if (mController != null) mController.pause().stop().destroy();
        TestHost.resetSingletons();
    }

    @Test
    public void mainScreenOpens() {
        MainActivity activity = open();
        assertEquals("FreeCache", activity.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.ram_progress, R.id.user_apps, R.id.system_apps, R.id.list,
                R.id.installed_apps_list, R.id.clean, R.id.add}) {
            // The resource entry name is the failure message, naming the view that is not shown;
            // isShown also needs every ancestor to be visible.
            assertTrue(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isShown());
        }
    }

    @Test
    public void storageArcShowsUsedShareAndFreeSpace() {
        // 16,000,000 blocks of 4 kB, 5,000,000 of them free: 68.75 % used, 20.48 GB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 5_000_000, 5_000_000);
        MainActivity activity = open();
        final ArcProgress arc = activity.findViewById(R.id.ram_progress);
        final TextView free = activity.findViewById(R.id.free_cache);
        // The storage figures appear later, so the test waits for the free text before reading the
        // arc.
        await(() -> free.getText().length() > 0);
        assertEquals(100, arc.getMax());
        // 68.75 % is held as 68, so the share is cut down and not rounded up to 69.
        assertEquals(68, (int) ReflectionHelpers.getField(arc, "mProgress"));
        // 5,000,000 free blocks × 4096 bytes = 20,480,000,000 bytes, shown as 20.48 GB in units of
        // 10^9 bytes.
        assertEquals("20.48 GB", free.getText().toString());
    }

    @Test
    public void installedListShowsUserAppsWithLabels() {
        MainActivity activity = open();
        // Clock is missing because only user apps are listed by default.
        assertEquals(Arrays.asList("Maps", "Notes"), awaitLabels(activity, R.id.installed_apps_list, "Maps", "Notes"));
    }

    @Test
    public void installedListLeavesWhitelistedAppsOut() {
        ExceptionAppDB.add(new AppEntity("com.example.notes"));
        MainActivity activity = open();
        assertEquals(Arrays.asList("Maps"), awaitLabels(activity, R.id.installed_apps_list, "Maps"));
        // whitelisted while the screen is open
        ExceptionAppDB.add(new AppEntity("com.example.maps"));
        assertEquals(Arrays.asList(), awaitLabels(activity, R.id.installed_apps_list));
        assertEquals(Arrays.asList("Maps", "Notes"), awaitLabels(activity, R.id.list, "Maps", "Notes"));
    }

    @Test
    public void userSwitchStoresSettingAndReloadsList() {
        MainActivity activity = open();
        View userApps = activity.findViewById(R.id.user_apps);
        // Radio is installed after the screen opened, so it appears only once the switch toggles
        // have reloaded the list.
        TestHost.installApp("com.example.radio", "Radio", 0);
        userApps.performClick();
        TestHost.idleMain(100);
        // The first click turns user apps off and the second turns them on again, each change
        // stored in the settings.
        assertFalse(App.settings().getCleanUserApps());
        userApps.performClick();
        assertTrue(App.settings().getCleanUserApps());
        assertEquals(Arrays.asList("Maps", "Notes", "Radio"),
                awaitLabels(activity, R.id.installed_apps_list, "Maps", "Notes", "Radio"));

        // both kinds off: user apps are back on when the screen opens again
        userApps.performClick();
        TestHost.idleMain(100);
        // Tearing this activity down by hand leaves tearDown to destroy the one that open creates
        // next.
        mController.pause().stop().destroy();
        TestHost.resetSingletons();
        activity = open();
        assertTrue(((Checkable) activity.findViewById(R.id.user_apps)).isChecked());
        assertTrue(App.settings().getCleanUserApps());
    }

    @Test
    public void systemSwitchWithoutProOffersUpgradeAndStaysOff() {
        MainActivity activity = open();
        Checkable systemApps = activity.findViewById(R.id.system_apps);
        ((View) systemApps).performClick();
        TestHost.idleMain(100);
        assertFalse(systemApps.isChecked());
        assertFalse(App.settings().getCleanSystemApps());
        // The switch click put up the pro offer instead of turning on.
        AlertDialog proDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pro_proFeatureDialog_proFeatureMsg),
                ((TextView) proDialog.findViewById(android.R.id.message)).getText().toString());

        // Accepting the offer only leads to the app-store-needed message, so pro stays off and the
        // switch stays unchecked.
        proDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleMain(100);
        assertEquals(activity.getString(R.string.pro_appstoreNeededMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(systemApps.isChecked());
        assertFalse(App.isPro());
    }

    @Test
    public void addButtonPutsCheckedAppsOnWhitelist() {
        // The setting is stored before the screen opens, so system apps are listed although the
        // switch cannot be turned on.
        App.settings().setCleanSystemApps(true);
        ExceptionAppDB.add(new AppEntity("com.example.maps"));
        MainActivity activity = open();
        // the stored setting alone brings in system apps (the switch shows off without pro)
        assertEquals(Arrays.asList("Clock", "Notes"), awaitLabels(activity, R.id.installed_apps_list, "Clock", "Notes"));
        activity.findViewById(R.id.add).performClick();
        TestHost.idleMain(100);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = findList(picker.getWindow().getDecorView());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Entry entry = (Entry) list.getItemAtPosition(i);
            // Entries with a null id are section headings, marked here with a colon. Maps is left
            // out because it is already whitelisted.
            titles.add(entry.getTitle() + (entry.getId() == null ? ":" : ""));
        }
        assertEquals(Arrays.asList("User apps:", "Notes", "System apps:", "Clock"), titles);
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());

        // The ListView is measured and laid out by hand so that its rows exist as children.
        // Position 3 is Clock: heading 0, Notes 1, heading 2, Clock 3.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(3), 3, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting moves Clock onto the whitelist next to Maps and leaves only Notes installed.
        assertEquals(Arrays.asList("Clock", "Maps"), awaitLabels(activity, R.id.list, "Clock", "Maps"));
        assertEquals(Arrays.asList("Notes"), awaitLabels(activity, R.id.installed_apps_list, "Notes"));
    }

    @Test
    public void removeButtonTakesAppOffWhitelist() {
        ExceptionAppDB.add(new AppEntity("com.example.notes"));
        ExceptionAppDB.add(new AppEntity("com.example.maps"));
        MainActivity activity = open();
        awaitLabels(activity, R.id.list, "Maps", "Notes");
        RecyclerView whitelist = activity.findViewById(R.id.list);
        // The Notes row is found by its label, because the order of a RecyclerView's children is
        // not sorted.
        for (int i = 0; i < whitelist.getChildCount(); i++) {
            View row = whitelist.getChildAt(i);
            if ("Notes".equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
                View remove = row.findViewById(R.id.remove);
                assertEquals(View.VISIBLE, remove.getVisibility());
                remove.performClick();
            }
        }
        assertEquals(Arrays.asList("Maps"), awaitLabels(activity, R.id.list, "Maps"));
        assertEquals(Arrays.asList("Notes"), awaitLabels(activity, R.id.installed_apps_list, "Notes"));
        // The count checks that the entry is gone from the database, not only from the view.
        assertEquals(1, ExceptionAppDB.getCount());
    }

    private MainActivity open() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idleMain(50);
        return mController.get();
    }

    /**
     * Polls the main looper until the condition holds, for at most 15 s.
     */
    static void await(BooleanSupplier condition) {
        // The loop gives up silently after 15 s; callers assert afterwards, so a timeout shows up
        // as a wrong value and not as an error here.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            TestHost.idleMain(20);
        }
    }

    /**
     * The sorted row labels of a list, once they are the expected ones or after 15 s.
     */
    private static List<String> awaitLabels(MainActivity activity, int listId, String... expected) {
        final RecyclerView list = activity.findViewById(listId);
        final List<String> labels = new ArrayList<>();
        await(() -> {
            // A 2000 px tall layout on each poll leaves room for every row of these short lists,
            // so all of them are bound.
            list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(2000, EXACTLY));
            list.layout(0, 0, 480, 2000);
            labels.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                labels.add(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString());
            }
            // Sorting in natural order makes the comparison ignore display order. expected must be
            // passed already sorted, or it never matches and each call waits the full 15 s.
            labels.sort(null);
            return labels.equals(Arrays.asList(expected));
        });
        // Returns the last labels read, even when they never matched.
        return labels;
    }

    /**
     * Depth first: returns the first ListView found, or null if the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }
}
