/*
 * Lists the package names of installed apps, split into user apps and system apps, by reading
 * installed packages from PackageManager and testing each one's ApplicationInfo flags. Both lists
 * leave out this app's own package. The user list keeps only packages that have a launch intent.
 * The system list drops launcher apps and a fixed set of core packages. The hidden switch filters
 * on FLAG_STOPPED. An exception for one package is logged and only that package is skipped.
 */
package com.privenex.freecache.logic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class SystemUtil {
    public static String TAG = SystemUtil.class.getSimpleName();


    /**
     * User apps come first, then system apps when includeSystem is set. A package is user only
     * with neither system flag and system with either flag, so no package appears twice.
     */
    public static List<String> getInstalledApps(Context context, boolean includeSystem, boolean includeHidden){
        List<String> apps = new ArrayList<>();
        apps.addAll( getUserApps(context, includeHidden) );
        if(includeSystem){
            apps.addAll(getSystemApps(context, includeHidden));
        }

        return apps;
    }

    public static List<String> getSystemApps(Context context, boolean includeHidden) {
        PackageManager packageManager = context.getPackageManager();


        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

        List<String> apps = new ArrayList<String>();




        // Launcher apps and these three core packages are never returned in the system list.
        List<String> excludedApps = new ArrayList<String>();
        excludedApps.addAll(PackageHelper.getLauncherApps(context));
        excludedApps.add("com.android.systemui");
        excludedApps.add("com.android.phone");
        excludedApps.add("com.android.cellbroadcastreceiver");

        for (PackageInfo packageInfo : packageInfoList) {
            try {
                // keep system apps only
                if (packageInfo.packageName != null && !context.getPackageName().equals(packageInfo.packageName) &&
                        !excludedApps.contains(packageInfo.packageName)) {

                    // Flags 0 asks for basic info only. A package removed since the list was read
                    // throws here, and the catch below skips it.
                    ApplicationInfo ai = packageManager.getApplicationInfo(packageInfo.packageName, 0);
                    boolean system = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    // FLAG_STOPPED marks an app in the stopped state; this code treats that as
                    // hidden.
                    boolean hidden = (ai.flags & ApplicationInfo.FLAG_STOPPED) != 0;
                    boolean ignoreHidden = !includeHidden && hidden ;

                    boolean updatedSystem = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;

                    // A package counts as system when it has either FLAG_SYSTEM or
                    // FLAG_UPDATED_SYSTEM_APP.
                    if(!system && !updatedSystem)
                       continue;

                    if(  ignoreHidden)
                        continue;


                    apps.add(packageInfo.packageName);
                }
            } catch (Exception e){
                LogHelper.logx(e);
            }
        }

        return apps;
    }


    public static List<String> getUserApps(Context context, boolean includeHidden) {
        PackageManager packageManager = context.getPackageManager();


        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        List<String> apps = new ArrayList<String>();

        for (PackageInfo packageInfo : packageInfoList) {
            try {
                // filter out system apps
                if (packageInfo.packageName != null && !context.getPackageName().equals(packageInfo.packageName)) {

                    // Packages with no launcher entry are skipped before their flags are read, so
                    // user packages without a launch intent never appear.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);
                    if (launchIntent == null) {
                        continue;
                    }

                    ApplicationInfo ai = packageManager.getApplicationInfo(packageInfo.packageName, 0);
                    boolean system = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    boolean hidden = (ai.flags & ApplicationInfo.FLAG_STOPPED) != 0;
                    boolean ignoreHidden =  !includeHidden && hidden;

                    boolean updatedSystem = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;

                    // Any package with either system flag is dropped, leaving only those that
                    // getSystemApps would not return.
                    if(system || updatedSystem)
                        continue;

                    if(  ignoreHidden)
                        continue;


                    apps.add(packageInfo.packageName);
                }
            } catch (Exception e){
                LogHelper.logx(e);
            }
        }

        return apps;
    }

}
