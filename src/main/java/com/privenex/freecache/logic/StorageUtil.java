/*
 * Reports free, total and used bytes of the data partition by multiplying StatFs block counts by
 * the block size. Each method builds its own StatFs, so values read in separate calls can disagree
 * if usage changes in between.
 */
package com.privenex.freecache.logic;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {


    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Counts only blocks available to apps; for example, 1,000,000 blocks × 4096 bytes gives
        // 4,096,000,000 bytes.
        return availableBlocks * blockSize;
    }

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    public static long getUsedInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Used is total minus available, so blocks reserved from apps are counted as used.
        return (totalBlocks - availableBlocks) * blockSize;
    }

}
