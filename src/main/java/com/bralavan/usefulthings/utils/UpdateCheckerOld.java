/*
 * Decides when to check the app's Play Store page and, if the version found there is higher than
 * the installed version code, announces it in the chosen style. check_updates counts launches in
 * preferences, records the first-launch time, and starts AsyncCheck only once both thresholds are
 * met. AsyncCheck downloads the page off the main thread and pulls out a version number. Back on
 * the main thread it compares that number and calls the dialog, notification or snackbar method.
 * The title and style are static, so the last check_updates call sets them for every instance. The
 * context must be an Activity, because onPostExecute and the snackbar cast it.
 */
package com.bralavan.usefulthings.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bralavan.usefulthings.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks for new update from Google Play.
 * The update can be announced with a DIALOG, a NOTIFICATION or a SNACKBAR.
 */
public class UpdateCheckerOld {

    /**
     * Used together with LAUNCHES_UNTIL_PROMPT. Both must be met before any network check: 3 days
     * is 3*24*60*60*1000 = 259,200,000 ms, which still fits in an int.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 10;
    /**
     * Static, yet written through "this" in check_updates. All instances share the latest value.
     */
    private static AlertType dialogStyle;
    private Context context;
    private static String APP_TITLE;

    // Checking new update. Warning pop-up will show when app version on market is newer than installed app.
    public void check_updates(Context context, String APP_TITLE, AlertType dialogStyle) {
        this.APP_TITLE = APP_TITLE;
        this.context = context;
        this.dialogStyle = dialogStyle;

        // All launch and first-launch data lives in the "UpdateChecker" preferences set.
        Prefs mPref = Prefs.with(this.context, "UpdateChecker");

        // If user cancel the update dialog, never show.
        if (mPref.readBoolean("dontCheckUpdates"))
            return;

        // Get current launch count, then increase it.
        long launchCount = mPref.readLong("launchCount", 0) + 1;
        // The count grows on every call, including calls that go on to check. Once it reaches 10
        // and 3 days have passed, every later call checks again, until dontCheckUpdates is set.
        mPref.writeLong("launchCount", launchCount);

        // Get date of first launch.
        Long dateFirstLaunch = mPref.readLong("dateFirstLaunch", 0);

        // If date first launch is zero, change to current time.
        // This useful for first launch.
        if (dateFirstLaunch == 0) {
            // A stored 0 means "not yet recorded". The first call stores the current time, so the
            // 3-day wait counts from there.
            dateFirstLaunch = System.currentTimeMillis();
            mPref.writeLong("dateFirstLaunch", dateFirstLaunch);
        }

        // Wait at least n days before opening.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            // Example: first launch at time T. A 10th launch at T plus 2 days does nothing, while
            // a launch at T plus 3 days or later starts the task.
            if (System.currentTimeMillis() >= dateFirstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                new AsyncCheck().execute();
            }
        }
    }

    // Background asynchronous update checking.
    public class AsyncCheck extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            CLog.v("UpdateChecker > Checking new version...");

            // Stays 0 when there is no network, the request fails, the pattern is not found, or
            // the text does not parse. 0 is then not greater than a positive installed version
            // code, so nothing is shown.
            int marketVersionCode = 0;

            // Connect to app page in Market.
            if (NetworkUtils.isNetworkAvailable(context)) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://play.google.com/store/apps/details?id=" + context.getPackageName()).openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);

                    // Get content stream depend on response code error, success.
                    InputStream stream;
                    // Codes below 400 are read from the normal stream, and others from the error
                    // stream, so the body is always read. An error page just fails the pattern
                    // match below.
                    if (connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                        stream = connection.getInputStream();
                    } else {
                        stream = connection.getErrorStream();
                    }
                    BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined without separators, so the pattern must match within one
                    // continuous string.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    connection.disconnect();
                    // Get market version.
                    Matcher m = Pattern.compile("<div class=\"content\" itemprop=\"softwareVersion\">(.*?)</div>").matcher(sb.toString());
                    if (m.find()) {
                        // The dots are removed so the version text can be parsed as one integer.
                        // For example, "2.1.0" becomes "210", which is then compared directly
                        // against the installed versionCode.
                        String s = m.group(1).trim().replace(".", "");

                        Log.d("UpdateChecker", "> " + s.trim());

                        try {
                            marketVersionCode = (!TextUtils.isEmpty(s.trim()) ? Integer.parseInt(s) : 0);
                            Log.d("UpdateChecker", "> " + marketVersionCode);
                        } catch (Exception e) {
                            marketVersionCode = 0;
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    marketVersionCode = 0;
                }
            }

            // Return new version status as integer.
            // Android will check version code of installed app.
            return marketVersionCode;
        }

        /**
         * Runs on the main thread after doInBackground, so the UI calls below are allowed here.
         */
        @Override
        protected void onPostExecute(Integer marketVersionCode) {
            // Before show dialog, activity should still alive, not finishing.
            if (context == null || ((Activity) context).isFinishing())
                return;

            CLog.v("UpdateChecker > Checking done.");

            // Any exception here, including a failed package lookup, is logged and nothing is
            // shown.
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                if (marketVersionCode > pInfo.versionCode) {
                    CLog.v("Update Checker > New update available!");
                    // Exactly one of the three presenters runs, chosen by the shared static style.
                    switch (dialogStyle) {
                        case DIALOG:
                            showRateDialog();
                            break;
                        case NOTIFICATION:
                            showNotification();
                            break;
                        case SNACKBAR:
                            showSnackBar();
                            break;
                    }
                } else {
                    CLog.v("UpdateChecker > No new updates");
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // Classic update alertDialog.
        private void showRateDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.updatechecker_dialog_title))
                    .setMessage(context.getString(R.string.updatechecker_dialog_content))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_update_app))
                    .setPositiveButton(context.getString(R.string.updatechecker_dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MainUtils.openAppInPlayStore(context);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.updatechecker_dialog_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "No" sets dontCheckUpdates, which makes check_updates return early
                            // from then on.
                            Prefs.with(context).writeBoolean("dontCheckUpdates", true);
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(context.getString(R.string.updatechecker_dialog_later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Later" only closes the dialog, so the next qualifying launch checks
                            // again.
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        // Notification drawer message, if you want user must click remind to update.
        private void showNotification() {
            final PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())), Intent.FILL_IN_ACTION);
            Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle(APP_TITLE)
                    .setContentText(context.getString(R.string.updatechecker_dialog_title))
                    .setTicker(APP_TITLE + " " + context.getString(R.string.updatechecker_dialog_title))
                    .setSubText(context.getString(R.string.updatechecker_content_text))
                    .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.ic_update_app)).getBitmap())
                    .setSmallIcon(R.drawable.ic_update_app)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .build();
            // A fixed id of 1 replaces any earlier notification posted with id 1 instead of
            // stacking.
            NotificationManagerCompat.from(context).notify(1, notification);
        }

    }

    // Snackbar message with a download action.
    private void showSnackBar() {
        // Attached to the Activity window's root view, so there is no layout parameter and the
        // context must be an Activity.
        final android.support.design.widget.Snackbar snackBar = android.support.design.widget.Snackbar.make(
                ((Activity) context).getWindow().getDecorView().getRootView(),
                context.getString(R.string.updatechecker_ticker_text, APP_TITLE),
                android.support.design.widget.Snackbar.LENGTH_LONG);

        // The download action turns off further checks before opening the store, unlike the
        // dialog's Yes button.
        snackBar.setAction(R.string.updatechecker_dialog_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackBar.dismiss();
                Prefs.with(context).writeBoolean("dontCheckUpdates", true);
                MainUtils.openAppInPlayStore(context);
            }
        });
        snackBar.show();
    }

    /**
     * Selects which presenter onPostExecute calls when a newer version is found.
     */
    public enum AlertType {
        SNACKBAR, DIALOG, NOTIFICATION
    }

}
