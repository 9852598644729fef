package com.privenex.uitasks.clearCache;

import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.clearCache.v23.MainStage;
import com.privenex.uitasks.clearCache.v23.StorageStage;

/**
 * Clears one app's cache: its details screen, then, where Clear cache is not shown there, its
 * storage screen.
 */
public class ClearCacheTask extends UiTask {
    public static String TAG = ClearCacheTask.class.getSimpleName();

    String mId;

    public ClearCacheTask(String appPackage) {
        // The package name doubles as the task id.
        mId = appPackage;

        addStage(new MainStage(this, appPackage));
        addStage(new StorageStage(this));
    }

    @Override
    public String getId() {
        return mId;
    }
}
