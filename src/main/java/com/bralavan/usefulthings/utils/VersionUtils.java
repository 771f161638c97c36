/*
 * Static helpers that compare the device's API level with a given level, read this package's
 * version code and name, and build a plain key=value text report about the app and the device.
 * getAllInfos gathers package data first and device data second, one entry per line.
 */
package com.bralavan.usefulthings.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;

public class VersionUtils {

    /**
     * Strict comparison: with SDK_INT 23, isSdkGreaterThan(23) is false, while
     * isSdkGreaterOrEqualThan(23) is true.
     */
    public static boolean isSdkGreaterThan(int level) {
        return Build.VERSION.SDK_INT > level;
    }

    public static boolean isSdkLowerThan(int level) {
        return Build.VERSION.SDK_INT < level;
    }

    public static boolean isSdkGreaterOrEqualThan(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isSdkLowerOrEqualThan(int level) {
        return Build.VERSION.SDK_INT <= level;
    }

    /**
     * Throws NameNotFoundException instead of returning a default, so callers must handle it.
     */
    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * A failed package lookup drops only the three app lines; the device lines are still appended.
     * The report starts with a blank line, and another blank line separates the two groups.
     */
    public static String getAllInfos(Context context) {
        Resources res = context.getResources();
        StringBuilder builder = new StringBuilder();
        builder.append("\n");

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            //Application name
            builder.append("Application Name=").append(info.applicationInfo.loadLabel(context.getPackageManager())).append("\n");
            //Package name
            builder.append("Package Name=").append(info.packageName).append("\n");
            //Application Version Name & Code
            builder.append("Version=").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        builder.append("\n");
        //Manufacturer
        builder.append("Manufacturer=").append(Build.MANUFACTURER).append("\n");
        //Model
        builder.append("Model=").append(Build.MODEL).append("\n");
        //SDK
        builder.append("SDK Int=").append(String.valueOf(Build.VERSION.SDK_INT)).append("\n");
        //Application Language
        builder.append("Language=").append(res.getConfiguration().locale.getLanguage()).append("\n");
        //Application Country
        builder.append("Country=").append(res.getConfiguration().locale.getCountry()).append("\n");
        //Application Screen Layout
        builder.append("Screen Layout=").append((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)).append("\n");
        //Application Density
        builder.append("Density=").append(context.getResources().getDisplayMetrics().densityDpi).append("\n");
        //Operator
        builder.append("Operator=").append(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName()).append("\n");
        return builder.toString();
    }

}
