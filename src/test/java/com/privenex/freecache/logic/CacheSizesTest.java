/*
 * Checks cache sizes as read through CacheReader with the SDK level forced to 25. Each app is
 * installed in the shadow package manager together with a PackageStats that answers its size
 * query. One test runs ReadCacheTask to completion and reads the CacheReader it hands to the
 * listener; the other calls readCache directly to check re-reads and clear(). Results come back on
 * the main looper, so each test idles it before asserting.
 */
package com.privenex.freecache.logic;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.privenex.freecache.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cache sizes as read below API 26, through the hidden package size call.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheSizesTest {

    /**
     * SDK level before the test forced it to 25; tearDown puts it back.
     */
    int mSdk;
    CacheReader mCompleted;

    @Before
    public void setUp() {
        TestHost.resetSingletons();
        mSdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdk);
        TestHost.resetSingletons();
    }

    /** Installs an app whose size query answers with the given cache and external cache sizes, and 1 MB of code on external storage, which is no cache. */
    static void install(String pkg, int flags, long cache, long externalCache) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        TestHost.installApp(pkg, pkg, flags);
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cache;
        stats.externalCacheSize = externalCache;
        // 1 MB (1048576 bytes) of external code: the totals below only come out right if this is
        // left out of the cache.
        stats.externalCodeSize = 1 << 20;
        try {
            // The PackageInfo is the one installApp just registered, so the lookup finds it; the
            // checked exception is only rethrown as unchecked.
            shadowOf(pm).addPackage(pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES), stats);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Order-free comparison; the size check still catches a package that is listed twice.
     */
    static void assertSame(List<String> expected, List<String> actual) {
        assertEquals(expected.size(), actual.size());
        assertEquals(new HashSet<>(expected), new HashSet<>(actual));
    }

    @Test
    public void readCacheTaskTotalsCachedAppsLeavingOutIgnored() {
        // Cache sizes are notes 20480 + 4096 = 24576, maps 5000, empty 0, chat 81920 (ignored
        // below) and clock 40960 (a system app).
        install("com.example.notes", 0, 20480, 4096);
        install("com.example.maps", 0, 5000, 0);
        install("com.example.empty", 0, 0, 0);
        install("com.example.chat", 0, 81920, 0);
        install("com.example.clock", ApplicationInfo.FLAG_SYSTEM, 40960, 0);

        // setUp and install set up all the state this task reads.
        ReadCacheTask task = new ReadCacheTask(null);
        task.enableUserApps(true);
        task.enableSystemApps(true);
        task.ignoreApp("com.example.chat");
        task.setListener(new ReadCacheTask.Listener() {
            public void onReadCachePreStart(int max) {}
            public void onReadCacheProgress(float progress, CacheReader.CacheInfo ci, CacheReader reader) {}
            public void onReadCacheCompleted(CacheReader reader) {
                mCompleted = reader;
            }
        });
        task.execute();
        // The task works in the background and reports completion through the listener; this polls
        // the main looper for up to about 15 s.
        TestHost.idleUntil(() -> mCompleted != null);

        assertNotNull(mCompleted);
        // 24576 and 40960 lose 12288 each; 5000, under 12288, is kept whole.
        assertEquals(12288 + 5000 + 28672, mCompleted.getTotalCache());
        // empty has no cache and chat is ignored, so only notes and maps are listed among the user
        // apps.
        assertSame(Arrays.asList("com.example.notes", "com.example.maps"), mCompleted.getCachedUserApps());
        assertSame(Collections.singletonList("com.example.clock"), mCompleted.getCachedSystemApps());
    }

    @Test
    public void packageReadTwiceOrAfterClearCountsOnce() {
        install("com.example.notes", 0, 20480, 0);
        install("com.example.maps", 0, 30000, 0);
        install("com.example.clock", ApplicationInfo.FLAG_SYSTEM, 40960, 0);
        // Results are posted to this main-looper handler, so idleMain must run before they can be
        // read.
        CacheReader reader = new CacheReader(new Handler(Looper.getMainLooper()));
        for (String pkg : Arrays.asList("com.example.notes", "com.example.maps", "com.example.clock")) {
            reader.readCache(pkg);
        }
        TestHost.idleMain(0);
        // Read again: notes' cache grew, maps' was cleared, clock's is unchanged.
        install("com.example.notes", 0, 28672, 0);
        install("com.example.maps", 0, 0, 0);
        for (String pkg : Arrays.asList("com.example.notes", "com.example.maps", "com.example.clock")) {
            reader.readCache(pkg);
        }
        TestHost.idleMain(0);

        // Three apps even though each was read twice: a second read replaces the first value
        // instead of adding to it.
        assertEquals(3, reader.getAppCount());
        // notes 28672 − 12288 = 16384 and clock 40960 − 12288 = 28672; maps now reads 0, so it
        // adds nothing and leaves the user list.
        assertEquals(16384 + 28672, reader.getTotalCache());
        assertEquals(Collections.singletonList("com.example.notes"), reader.getCachedUserApps());
        assertEquals(Collections.singletonList("com.example.clock"), reader.getCachedSystemApps());

        // Cleared and read again: the lists start over too.
        reader.clear();
        for (String pkg : Arrays.asList("com.example.notes", "com.example.clock")) {
            reader.readCache(pkg);
        }
        TestHost.idleMain(0);
        assertEquals(16384 + 28672, reader.getTotalCache());
        assertEquals(Collections.singletonList("com.example.notes"), reader.getCachedUserApps());
        assertEquals(Collections.singletonList("com.example.clock"), reader.getCachedSystemApps());
    }
}
