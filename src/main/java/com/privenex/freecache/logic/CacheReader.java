/*
 * Collects per-package cache sizes. readCache queries the package manager through the hidden
 * getPackageSizeInfo method, and the observer callback passes each result to add. add keeps a map
 * from package to CacheInfo, a running total, and separate lists of user and system packages whose
 * cache is non-zero. Each add posts onNewItemAdded to the supplied Handler, so subclasses receive
 * new items on that handler's thread, and clear resets all collected state.
 */
package com.privenex.freecache.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.RemoteException;

import com.privenex.freecache.App;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.IndexedHashMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CacheReader
{
    public static String TAG = CacheReader.class.getSimpleName();

    /**
     * One package's result; size is cacheSize plus externalCacheSize in bytes, reduced as
     * described in readAppCacheImpl.
     */
    public static class CacheInfo
    {
        public String packagename = "";
        public long size = 0;
        public boolean isSystem = false;

        public CacheInfo(String packagename, long size)
        {
            this.packagename = packagename;
            this.size = size;
        }

        public CacheInfo(String packagename, long size, boolean isSystem)
        {
            this.packagename = packagename;
            this.size = size;
            this.isSystem = isSystem;
        }
    }

    /**
     * Keyed by package name; a repeated package replaces its earlier entry.
     */
    private IndexedHashMap<String, CacheInfo> mApps;

    private List<String> mCachedUserApps;
    private List<String> mCachedSystemApps;
    /**
     * Sum of sizes of the listed packages; add subtracts a replaced entry's size first to keep it
     * consistent.
     */
    private long mTotalCache;

    private Handler mHandler;
    private Context mContext;


    public CacheReader(Handler handler)
    {
        mContext = App.getContext();

        mHandler = handler;
        mApps = new IndexedHashMap<String, CacheInfo>();

        mTotalCache = 0;

        mCachedUserApps = new ArrayList<String>();
        mCachedSystemApps = new ArrayList<String>();
    }


    /**
     * Hands the item to onNewItemAdded on the handler's thread instead of the thread that called
     * add.
     */
    private void notifyNewItem(final CacheInfo cache, final int index)
    {
        mHandler.post(new Runnable()
        {
            public void run()
            {
                onNewItemAdded(cache, index);
            }
        });
    }


    private void readAppCacheImpl(final String pkg)
    {

        PackageManager pm = mContext.getPackageManager();
        boolean system = false;
        try
        {
            ApplicationInfo appinfo = pm.getApplicationInfo(pkg, 0);
            // Updated system apps count as system too; if the lookup throws, system stays false
            // and the package is treated as a user app.
            system = ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (appinfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
        }catch (Exception e)
        {
            LogHelper.logx(e);
        }

        final boolean isSystem = system;
        try
        {
            // Hidden API, reached through reflection
            Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);
            method.invoke(pm, pkg, new IPackageStatsObserver.Stub()
            {
                public void onGetStatsCompleted(PackageStats pStats,
                                                boolean succeeded) throws RemoteException
                {

					/*
					 * Creates the CacheInfo and passes
					 * the details to the cacheInfo object list
					 */
                    long cache = pStats.cacheSize + pStats.externalCacheSize;
                    // Subtracts 12288 only when the sum reaches it, so the result never goes
                    // negative: 20480 becomes 8192, while 4096 stays 4096.
                    if (cache >= 12288)cache = cache-(12288);


                    // The package name comes from the returned stats, not the requested pkg; add
                    // is synchronized, so results from the callback serialise there.
                    add(new CacheInfo(pStats.packageName, cache, isSystem));
                }
            });
        } catch (Exception e)
        {
            LogHelper.logx(e);
        }
    }

    /**
     * Empty hook for subclasses; index is the map size minus one at the moment of add.
     */
    protected void onNewItemAdded(CacheInfo cache, int index)
    {
    }


    /**
     * Replacing an entry first subtracts its old size and drops it from the list. Example: a
     * system package stored with 5000 then re-added with 0 lowers the total by 5000, leaves the
     * system list without it, and keeps it in the map with size 0, since zero sizes are never
     * listed.
     */
    public synchronized void add(CacheInfo item)
    {
        CacheInfo prevItem = mApps.get(item.packagename);
        if (prevItem!=null)
        {
            mTotalCache-= prevItem.size;
            if (item.isSystem && mCachedSystemApps.contains(item.packagename))
                mCachedSystemApps.remove(item.packagename);

            if (!item.isSystem && mCachedUserApps.contains(item.packagename))
                mCachedUserApps.remove(item.packagename);

        }
        LogHelper.log(TAG, "add cacheinfo size  "+item.size);
        if (item.size>0){
            mTotalCache+= item.size;
            if (item.isSystem)
                mCachedSystemApps.add(item.packagename);
            else
                mCachedUserApps.add(item.packagename);
        }
        mApps.put(item.packagename, item);
        notifyNewItem(item, (mApps.size() - 1));
    }


    /**
     * Resets collected state only; notifications already posted to the handler still run.
     */
    public synchronized void clear()
    {
        mApps.clear();
        mCachedUserApps.clear();
        mCachedSystemApps.clear();
        mTotalCache = 0;
    }

    /**
     * Counts every reported package, including those with zero cache.
     */
    public int getAppCount()
    {
        return mApps.size();
    }




    /**
     * Returns a new list, so callers can change it without touching the map.
     */
    public List<CacheInfo> getCacheInfoList()
    {

        return new ArrayList<CacheInfo>(mApps.values());
    }

    /**
     * User packages come first, then system packages, in the order they were added.
     */
    public List<String> getCachedApps()
    {
        List<String> cachedApps = new ArrayList<String>();
        cachedApps.addAll(mCachedUserApps);
        cachedApps.addAll(mCachedSystemApps);

        return cachedApps;
    }

    /**
     * Returns the internal list itself, so later add or clear calls change what the caller holds.
     */
    public List<String> getCachedSystemApps()
    {
        return mCachedSystemApps;
    }

    public List<String> getCachedUserApps()
    {
        return mCachedUserApps;
    }


    public long getTotalCache()
    {
        return mTotalCache;
    }

    /**
     * Returns at once; results arrive later through the observer callback and add.
     */
    public void readCache(String pkg)
    {
        LogHelper.log(TAG, "readCache " + pkg);
        readAppCacheImpl(pkg);
    }
}
