/*
 * Robolectric tests that run UpdateChecker.check_updates against a local HTTP server returning a
 * store page whose version the test picks. The server's handler and the redirecting URL handler
 * share static state: a request counter, the served version and the port. setUp seeds the launch
 * preferences so that a check is due. Each test starts a check, waits with finishCheck for the
 * background work and its main-thread result, then inspects the dialogs, the notification, the
 * preferences and the request count.
 */
package com.bralavan.usefulthings.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralavan.usefulthings.R;
import com.bralavan.usefulthings.TestActivity;
import com.android.okhttp.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The store page is served by a local HTTP server (a test stand-in) that answers GET alone, as the
 * store does: the https store URL that the code builds is sent to it by a URL stream handler set
 * once per JVM, through Android's own HTTP handler.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * Counts every request the server gets, including refused ones; setUp resets it so tests can
     * assert how many store fetches their checks made.
     */
    private static final AtomicInteger requests = new AtomicInteger();
    /**
     * Volatile because the test thread writes it and the server's handler thread reads it for each
     * request.
     */
    private static volatile String storeVersion;
    private static volatile int port;

    private TestActivity activity;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startStorePage() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Any method other than GET gets 405 and no body, since a length of -1 tells
            // HttpExchange there is none.
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            // The version sits, padded with spaces, inside a div marked itemprop softwareVersion,
            // so the checker must locate that element to read it.
            byte[] page = ("<html><div class=\"content\" itemprop=\"softwareVersion\"> " + storeVersion
                    + " </div></html>").getBytes("UTF-8");
            // The length must be the byte count of the encoded page, not the character count of
            // the string.
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        // Read only after start so the redirect below targets the bound port.
        port = server.getAddress().getPort();
        try {
            // Returning null for every protocol but https keeps the default handlers for those;
            // the factory can be installed only once per JVM, and a second call throws an Error.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Only the path and query of the store URL are kept; host and scheme are
                    // replaced by plain http to the loopback server.
                    return new URL(null, "http://127.0.0.1:" + port + url.getFile(), new HttpHandler()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // another sandbox of this JVM set it; it reads the same port field there
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        prefs = activity.getSharedPreferences("updatechecker", Context.MODE_PRIVATE);
        // A launch count of 9 and a first launch four days back make the next check due; clearing
        // these values stops checks from fetching.
        prefs.edit().putLong("updater_launch_count", 9)
                .putLong("updater_date_firstlaunch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit();
        requests.set(0);
        storeVersion = "1.2.3";
    }

    /** Waits for the background check, then runs its onPostExecute on the main looper. */
    private static void finishCheck() throws Exception {
        // A no-op task queued behind the check; because the serial executor runs tasks one at a
        // time in order, its completion means earlier queued work has finished, and the timeout
        // fails the test instead of hanging it.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        // Runs what the background work posted to the main thread, such as showing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MaterialDialog checkWithDialog() throws Exception {
        new UpdateChecker().check_updates(activity, "My App", UpdateChecker.DialogStyle.Dialog, true);
        finishCheck();
        // The cast holds only while the Dialog style shows a MaterialDialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void dialogStyleOpensStoreOnYesAndStopsCheckingOnNo() throws Exception {
        MaterialDialog dialog = checkWithDialog();
        assertEquals(activity.getString(R.string.updatechecker_dialog_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.bralavan.usefulthings",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        // A second dialog is needed because the first was dismissed by its positive button.
        checkWithDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(prefs.getBoolean("dontcheckagain", false));
        new UpdateChecker().check_updates(activity, "My App", UpdateChecker.DialogStyle.Dialog, true);
        finishCheck();
        // Three checks ran but only two fetched, so the check after dontcheckagain was set makes
        // no request.
        assertEquals(2, requests.get());
        // Two fetching checks took the count from 9 to 10 to 11; the skipped check left it
        // unchanged.
        assertEquals(11, prefs.getLong("updater_launch_count", 0));
    }

    @Test
    public void notificationStyleAnnouncesUnderTheAppName() throws Exception {
        new UpdateChecker().check_updates(activity, "My App", UpdateChecker.DialogStyle.Notification, true);
        finishCheck();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The checker's notification is expected under id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("My App", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void bottomDialogStyleShowsAndItsNegativeButtonStopsChecking() throws Exception {
        new UpdateChecker().check_updates(activity, "My App", UpdateChecker.DialogStyle.BottomDialog, false);
        finishCheck();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.updatechecker_dialog_title),
                ((TextView) dialog.findViewById(R.id.bottom_dialog_title)).getText().toString());
        assertEquals(activity.getString(R.string.updatechecker_dialog_yes),
                ((TextView) dialog.findViewById(R.id.bottom_dialog_positive)).getText().toString());
        dialog.findViewById(R.id.bottom_dialog_negative).performClick();
        assertTrue(prefs.getBoolean("dontcheckagain", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nothingIsShownForALowerOrUnreadableVersionOrTooFewLaunches() throws Exception {
        // Both versions are fetched, one lower than the app's and one that is not a version
        // number, and neither may show anything.
        for (String version : new String[]{"0.1", "Varies with device"}) {
            storeVersion = version;
            new UpdateChecker().check_updates(activity, "My App", UpdateChecker.DialogStyle.Dialog, true);
            finishCheck();
            assertNull(ShadowDialog.getLatestDialog());
        }
        assertEquals(2, requests.get());

        // With no launch count or first-launch date stored, the check stops before fetching, so
        // the request count stays at 2.
        prefs.edit().clear().commit();
        storeVersion = "1.2.3";
        new UpdateChecker().check_updates(activity, "My App", UpdateChecker.DialogStyle.Dialog, true);
        finishCheck();
        assertEquals(2, requests.get());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void appUpdateCheckerShowsTheDialog() throws Exception {
        // A second, static check_updates in another package, taking no fourth argument, must also
        // show the same titled dialog.
        com.bralavan.aktuelurunler.utils.UpdateChecker.check_updates(activity, "My App",
                com.bralavan.aktuelurunler.utils.UpdateChecker.DialogStyle.Dialog);
        finishCheck();
        assertEquals(activity.getString(R.string.updatechecker_dialog_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }
}
