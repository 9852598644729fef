/*
 * Static helpers that read device RAM through ActivityManager.MemoryInfo and internal storage
 * through StatFs on the data directory. Methods that divide by MB_2_BYTES return whole megabytes;
 * the others return bytes. The percentage helpers combine a total and an available figure. Each
 * call queries the system again.
 */
package com.privenex.freecache.logic;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.privenex.freecache.App;

import java.io.File;

public class MemoryUtil {
    /**
     * 1,048,576 bytes per megabyte; MB_2_K is 1024.
     */
    public static long MB_2_BYTES=(1024L * 1024L);
    public static long MB_2_K=(1L * 1024L);


    public static long getAvailableMemory(){

        ActivityManager activityManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Integer division truncates, e.g. 1,610,612,999 bytes gives 1536 MB.
        return memoryInfo.availMem / MB_2_BYTES;
    }

    public static long getAvailableMemoryInBytes(){

        ActivityManager activityManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo.availMem;
    }


    /**
     * Heap limit for this process in whole MB, truncated before the int cast.
     */
    public static int getMaxAllowMemory() {
        long mem = Runtime.getRuntime().maxMemory();
        mem= mem/MB_2_BYTES;
        return (int) mem;
    }

    public static long getTotalMemory(){
        ActivityManager activityManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / MB_2_BYTES;
    }

    /**
     * Both terms are already truncated to whole MB, so the difference can be off by one MB from
     * the exact byte figure.
     */
    public static long getUsedMemory(){
        return getTotalMemory() - getAvailableMemory();
    }


    /**
     * Calls getTotalMemory twice and getAvailableMemory once, each a separate query; e.g. total
     * 3800 MB and available 1520 MB give 2280/3800 = 0.6, which becomes 60.
     */
    public static int getUsedMemoryPercent(){
        return (int)((float)(getTotalMemory() - getAvailableMemory())/(float)getTotalMemory()*100);
    }

    public static long getTotalInternalStorageSizeInBytes() {
        File up = Environment.getDataDirectory();
        StatFs sizeFs = new StatFs(up.getPath());
        // The Long variants of StatFs need API 18; block size times block count gives the size in
        // bytes.
        long blockSize = sizeFs.getBlockSizeLong();
        long countBlocks = sizeFs.getBlockCountLong();
        return (countBlocks * blockSize);
    }

    public static long getAvailableInternalStorageSizeInBytes() {
        File up = Environment.getDataDirectory();

        StatFs stat = new StatFs(up.getPath());
        long blockSize = stat.getBlockSizeLong();
        long countFreeBlocks = stat.getAvailableBlocksLong();
        return blockSize * countFreeBlocks;
    }

    /**
     * Same formula in bytes; e.g. total 64 GB and free 16 GB give 75.
     */
    public static int getUsedStoragePercent(){
        long totalSize = getTotalInternalStorageSizeInBytes();
        long freeSize = getAvailableInternalStorageSizeInBytes();
        return (int)((float)(totalSize - freeSize)/(float)totalSize*100);
    }


}
