/*
 * Checks the report helpers under Robolectric: DeviceInfoUtils' plain, simple and table forms,
 * tablet detection by screen width, VersionUtils' SDK comparisons and package reads, and the share
 * intent from IntentUtils.sendMail.
 */
package com.bralavan.usefulthings.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bralavan.usefulthings.issuereporter.IntentUtils;
import com.bralavan.usefulthings.issuereporter.ReportMail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInfoReportsTheAppAndTheDevice() {
        DeviceInfoUtils info = new DeviceInfoUtils(context);
        String text = info.toString();
        // Expects the test app's package with version 1.0 and code 1, and an SDK int of 35 from
        // the Robolectric runtime.
        assertTrue(text, text.contains("App package: com.bralavan.usefulthings\nApp version: 1.0\nApp version code: 1\n"));
        assertTrue(text, text.contains("Android SDK version: 35\n"));
        // The rooted line is compared against isDeviceRoot itself, so only its format is checked.
        assertTrue(text, text.contains("Device rooted: " + DeviceInfoUtils.isDeviceRoot() + "\n"));
        assertTrue(info.toSimpleString().contains("App version: 1.0 (1)\nAndroid version: 15 (35)\n"));
        // With true the markup contains tftable; with false it starts directly with the table and
        // its Device Information heading row.
        assertTrue(info.toMarkdown(true).contains("tftable") && info.toMarkdown(true).contains("<td>1.0 (1)</td>"));
        assertTrue(info.toMarkdown(false).startsWith("<table>\n<tr><th>Device Information</th></tr>"));
        assertFalse(DeviceInfoUtils.isTablet(context));
    }

    /**
     * The sw600dp qualifier gives a smallest width of 600dp, which isTablet counts as a tablet;
     * the default screen does not.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void isTabletOnAWideScreen() {
        assertTrue(DeviceInfoUtils.isTablet(context));
    }

    @Test
    public void versionUtilsComparesTheSdkAndReadsThePackage() throws Exception {
        // At SDK 35 the greater and lower checks are strict, and the or-equal checks include 35.
        assertTrue(VersionUtils.isSdkGreaterThan(34) && !VersionUtils.isSdkGreaterThan(35));
        assertTrue(VersionUtils.isSdkLowerThan(36) && !VersionUtils.isSdkLowerThan(35));
        assertTrue(VersionUtils.isSdkGreaterOrEqualThan(35) && !VersionUtils.isSdkGreaterOrEqualThan(36));
        assertTrue(VersionUtils.isSdkLowerOrEqualThan(35) && !VersionUtils.isSdkLowerOrEqualThan(34));
        assertEquals(1, VersionUtils.getVersionCode(context));
        assertEquals("1.0", VersionUtils.getVersionName(context));
        // getAllInfos uses its own key=value lines, and its Version line shows name and code
        // together.
        String all = VersionUtils.getAllInfos(context);
        assertTrue(all, all.contains("Package Name=com.bralavan.usefulthings\nVersion=1.0 (1)\n"));
        assertTrue(all, all.contains("SDK Int=35\n"));
    }

    @Test
    public void sendMailSharesTheReport() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.sendMail(activity, new ReportMail("dev@example.com", "Crash", "It crashed", "Device: x"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertArrayEquals(new String[]{"dev@example.com"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Crash", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Body and additional text are joined with a newline, and the address goes in as a
        // one-item array.
        assertEquals("It crashed\nDevice: x", intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
