/*
 * Checks how the exception-app table handles repeated adds and deletes, using its static methods
 * and counting the ExceptionListChangedEvent posts seen on the default EventBus. Each test resets
 * the app's singletons, then registers a Changes subscriber; tearDown unregisters it and resets
 * again, so no database helper or subscriber is carried into the next test.
 */
package com.privenex.freecache.db;

import com.privenex.freecache.TestHost;
import com.privenex.freecache.events.ExceptionListChangedEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExceptionAppDBTest {

    /**
     * EventBus subscriber that counts every list-change event it receives; tests read and zero
     * mCount directly.
     */
    public static class Changes {
        int mCount;

        public void onEvent(ExceptionListChangedEvent event) {
            mCount++;
        }
    }

    private final Changes mChanges = new Changes();

    @Before
    public void setUp() {
        // Reset before registering, so the test starts with no database helper instance and no
        // sticky events.
        TestHost.resetSingletons();
        EventBus.getDefault().register(mChanges);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(mChanges);
        TestHost.resetSingletons();
    }

    @Test
    public void addKeepsOneRowPerPackage() {
        AppEntity first = new AppEntity("com.example.notes");
        ExceptionAppDB.add(first);
        // A second add for the same package posts no event and keeps the first row: three adds
        // give two rows, two events, and notes keeps first's id.
        ExceptionAppDB.add(new AppEntity("com.example.notes"));
        ExceptionAppDB.add(new AppEntity("com.example.maps"));

        assertEquals(2, ExceptionAppDB.getCount());
        assertEquals(2, mChanges.mCount);
        assertEquals(first.getId(), ExceptionAppDB.getOneByPackage("com.example.notes").getId());
    }

    @Test
    public void deletesRemoveOnlyTheirApp() {
        ExceptionAppDB.add(new AppEntity("com.example.notes"));
        ExceptionAppDB.add(new AppEntity("com.example.maps"));
        ExceptionAppDB.add(new AppEntity("com.example.clock"));
        // Zeroed so that only the events posted by the deletes below are counted.
        mChanges.mCount = 0;

        ExceptionAppDB.delete(ExceptionAppDB.getOneByPackage("com.example.maps"));
        assertFalse(ExceptionAppDB.exists("com.example.maps"));
        assertEquals(1, mChanges.mCount);

        ExceptionAppDB.delete("com.example.notes");
        // Deleting a package that has no row, or a null package, must not throw or touch other
        // rows: only clock is left afterwards.
        ExceptionAppDB.delete("com.example.absent");
        ExceptionAppDB.delete((String) null);
        assertFalse(ExceptionAppDB.exists("com.example.notes"));
        assertTrue(ExceptionAppDB.exists("com.example.clock"));
        assertEquals(1, ExceptionAppDB.getCount());
    }
}
