/*
 * Gathers facts about the running app and the device and formats them as text. The constructor
 * reads the app's package info once and keeps the package name, version code and version name. The
 * Build values are static and are fixed when the class loads. Carrier, locale, country, root and
 * hosts-file checks run again on every call, so each of toMarkdown, toString and toSimpleString
 * queries them fresh and merges them with the stored fields.
 */
package com.bralavan.usefulthings.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bralavan.usefulthings.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class DeviceInfoUtils {

    /**
     * Held for later lookups (carrier, app label), so the instance keeps this context alive as
     * long as it lives.
     */
    private Context context;
    private String packageName;
    private int versionCode;
    private String versionName;

    /**
     * The lookup uses flag 0, so only the basic package fields are filled; that is all the three
     * fields below need.
     */
    public DeviceInfoUtils(Context c) {
        context = c;

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // pInfo is null only when the own package name is not found, which the empty catch
        // swallows.
        if (pInfo != null) {
            this.versionCode = pInfo.versionCode;
            this.versionName = pInfo.versionName;
            this.packageName = pInfo.packageName;
        } else {
            // In this branch packageName is not set and keeps its default of null, so the
            // formatters print "null" for it and for versionName, and -1 for the code.
            this.versionCode = -1;
            this.versionName = null;
        }
    }

    // System device and app infos
    public final static String buildVersion = Build.VERSION.INCREMENTAL;
    /**
     * Static copies of Build values, read once at class load and shared by every instance and by
     * the static checks.
     */
    public final static String releaseVersion = Build.VERSION.RELEASE;
    public final static int sdkVersion = Build.VERSION.SDK_INT;
    public final static String buildID = Build.DISPLAY;
    public final static String brand = Build.BRAND;
    public final static String manufacturer = Build.MANUFACTURER;
    public final static String device = Build.DEVICE;
    public final static String model = Build.MODEL;
    public final static String product = Build.PRODUCT;
    public final static String hardware = Build.HARDWARE;

    // App specific functions
    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Returns "" if the service lookup or call throws; otherwise it gives whatever name the
     * telephony service reports for the current network operator.
     */
    public String getCarrier() {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Country and language come from the default locale at call time, so they follow locale
     * changes made after construction.
     */
    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Reports true as soon as a file named "su" exists in any of the listed folders. For example,
     * "/system/xbin/" plus "su" gives "/system/xbin/su". It checks existence only, not whether the
     * file can be run.
     */
    public static boolean isDeviceRoot() {
        boolean result = false;

        String[] paths = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        for (String path : paths) {
            File su = new File(path + "su");
            if (su.exists()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Scans /etc/hosts line by line and returns true on the first line that contains "admob". If
     * the file cannot be read, the IOException is logged and false is returned.
     */
    public static boolean isAdBlockerActivated() {
        boolean result = false;
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("admob")) {
                    result = true;
                    break;
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads a boolean resource, so the answer depends on which resource qualifier set defines
     * R.bool.isTablet for the current configuration.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * When labelRes is 0 the label is taken from nonLocalizedLabel, otherwise from the string
     * resource. Any exception, including a null nonLocalizedLabel, leaves the result as "".
     */
    private String getAppName() {
        String appName = "";
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName;
    }

    // Returns app information
    public String toMarkdown(boolean withStyle) {
        // Despite the method name, the output is an HTML table. withStyle adds a CSS block and the
        // "tftable" class; otherwise a bare table tag opens it.
        String text = withStyle ? "<style type=\"text/css\">\n" +
                ".tftable {font-size:12px;color:#333333;width:100%;border-width: 1px;border-color: #729ea5;border-collapse: collapse;}\n" +
                ".tftable th {font-size:12px;background-color:#acc8cc;border-width: 1px;padding: 8px;border-style: solid;border-color: #729ea5;text-align:left;}\n" +
                ".tftable tr {background-color:#ffffff;}\n" +
                ".tftable td {font-size:12px;border-width: 1px;padding: 8px;border-style: solid;border-color: #729ea5;}\n" +
                ".tftable tr:hover {background-color:#ffff99;}\n" +
                "</style>\n" + "<table class=\"tftable\" border=\"1\">\n" : "<table>\n";

        // Each row is label and value cells. Pairs such as name and package are joined as "value
        // (value)" in one cell.
        text += "<tr><th>Device Information</th></tr>\n" +
                "<tr><td>App name</td><td>" + getAppName() + " (" + packageName + ")</td></tr>\n" +
                "<tr><td>App version</td><td>" + versionName + " (" + versionCode + ")</td></tr>\n" +
                "<tr><td>Android build version</td><td>" + buildVersion + "</td></tr>\n" +
                "<tr><td>Android release (SDK) version</td><td>" + releaseVersion + " (" + sdkVersion + ")</td></tr>\n" +
                "<tr><td>Android build ID</td><td>" + buildID + "</td></tr>\n" +
                "<tr><td>Device brand</td><td>" + brand + "</td></tr>\n" +
                "<tr><td>Device manufacturer</td><td>" + manufacturer + "</td></tr>\n" +
                "<tr><td>Device name (model)</td><td>" + device + " (" + model + ")</td></tr>\n" +
                "<tr><td>Device carrier</td><td>" + getCarrier() + "</td></tr>\n" +
                "<tr><td>Device locale</td><td>" + getLocale() + "</td></tr>\n" +
                "<tr><td>Device country</td><td>" + getCountry() + "</td></tr>\n" +
                "<tr><td>Device rooted</td><td>" + isDeviceRoot() + "</td></tr>\n" +
                "<tr><td>Has AdBlock</td><td>" + isAdBlockerActivated() + "</td></tr>\n" +
                "</table>\n";

        return text;
    }

    @Override
    public String toString() {
        // Lists each item on its own line, with the same live lookups as the other formatters, so
        // every call reads /etc/hosts and probes the su paths again.
        return "App name: " + getAppName() + "\n" +
                        "App package: " + packageName + "\n" +
                        "App version: " + versionName + "\n" +
                        "App version code: " + versionCode + "\n" +
                        "Android build version: " + buildVersion + "\n" +
                        "Android release version: " + releaseVersion + "\n" +
                        "Android SDK version: " + sdkVersion + "\n" +
                        "Android build ID: " + buildID + "\n" +
                        "Device brand: " + brand + "\n" +
                        "Device manufacturer: " + manufacturer + "\n" +
                        "Device name: " + device + "\n" +
                        "Device model: " + model + "\n" +
                        "Device carrier: " + getCarrier() + "\n" +
                        "Device locale: " + getLocale() + "\n" +
                        "Device country: " + getCountry() + "\n" +
                        "Device rooted: " + isDeviceRoot() + "\n" +
                        "Device has AdBlock: " + isAdBlockerActivated() + "\n";
    }

    /**
     * Shorter form that starts with a newline and has no trailing newline. It pairs related values
     * in parentheses, for example "Android version: 8.1.0 (27)".
     */
    public String toSimpleString() {
        return "\n" +
                        "App name: " + getAppName() + " (" + getPackageName() + ")\n" +
                        "App version: " + versionName + " (" + versionCode + ")\n" +
                        "Android version: " + releaseVersion + " (" + sdkVersion + ")\n" +
                        "Device brand: " + brand + " ( " + manufacturer + ")\n" +
                        "Device name: " + device + " ( " + model + ")\n" +
                        "Device carrier: " + getCarrier() + "\n" +
                        "Device locale: " + getLocale() + " (" + getCountry() + ")\n" +
                        "Device rooted: " + isDeviceRoot() + "\n" +
                        "Device has AdBlock: " + isAdBlockerActivated();
    }
}
