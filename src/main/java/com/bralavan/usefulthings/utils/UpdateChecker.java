/*
 * Decides on each app launch whether to look for a newer release, and if so fetches the app's Play
 * Store web page on a background thread, pulls the listed version out of the HTML and compares it
 * with the installed version code. check_updates must run first, because it stores the context,
 * title, style and cancellable flag in fields that the inner AsyncCheck reads later, and three of
 * those fields are static, so every instance shares them. The SharedPreferences file
 * "updatechecker" holds a launch counter, the first-launch time and an opt-out flag. The negative
 * button of the dialog or bottom dialog sets the opt-out, after which check_updates returns at
 * once. A newer version is shown as a dialog, a bottom dialog or a notification, each linking to
 * the store listing.
 */
package com.bralavan.usefulthings.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralavan.usefulthings.R;
import com.bralavan.usefulthings.dialogs.BottomDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateChecker {

    /**
     * Picks how onPostExecute presents a found update; the two-argument check_updates uses Dialog.
     */
    public enum DialogStyle {Dialog, Notification, BottomDialog}

    private static DialogStyle dialogStyle;
    private Context context;
    private static String APP_TITLE;
    /**
     * Static, so shared by all instances; it starts true and each check_updates call overwrites
     * it.
     */
    private static boolean cancellable = true;

    /**
     * Both thresholds must be met before any network check: at least 10 recorded calls, and at
     * least 3 days since the first recorded call.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 10;

    /**
     * Counts one launch per call and starts AsyncCheck only once both thresholds are passed.
     * Example: on the 10th call, with the first launch stored four days earlier, 10 >= 10 and now
     * >= first + 259,200,000 ms, so the check runs. Nothing resets the counter, so every later
     * call checks as well.
     */
    public void check_updates(Context _context, String appName, DialogStyle _dialogStyle, boolean _cancellable) {

        APP_TITLE = appName;
        context = _context;
        dialogStyle = _dialogStyle;
        cancellable = _cancellable;

        Log.d("check_updates", "> " + APP_TITLE);

        // The same file name is used by the negative button handlers below.
        final SharedPreferences prefs = context.getSharedPreferences("updatechecker", Context.MODE_PRIVATE);
        // Opting out returns before the counter is touched, so launches after that are not
        // counted.
        if (prefs.getBoolean("dontcheckagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong("updater_launch_count", 0) + 1;

        editor.putLong("updater_launch_count", launch_count);

        // A stored 0 means no first launch has been recorded yet. The current time is then saved
        // and becomes the base for the day threshold, so the very first call can never pass it.
        Long date_firstLaunch = prefs.getLong("updater_date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("updater_date_firstlaunch", date_firstLaunch);
        }

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // int times long promotes to long: 3 × 86,400,000 = 259,200,000 ms is added to the
            // first-launch time.
            if (System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS) {
                new AsyncCheck().execute();
            }
        }
        // apply persists the counter and the first-launch date asynchronously, whether or not the
        // network check was started above.
        editor.apply();
    }

    public void check_updates(Context _context, String appName, DialogStyle _dialogStyle) {
        check_updates(_context, appName, _dialogStyle, true);
    }

    public void check_updates(Context _context, String appName) {
        check_updates(_context, appName, DialogStyle.Dialog, true);
    }

    /**
     * Yields the version code found on the store page, or 0 when offline, on any exception, or
     * when no version can be parsed; 0 stands for "nothing found".
     */
    public class AsyncCheck extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... notused) {
            Log.v("UpdateChecker", "> Checking new version...");
            int versionCode = 0;

            // Without a network the request is skipped and 0 is returned.
            if (NetworkUtil.isNetworkAvailable(context)) {
                try {
                    URL url = new URL("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);

                    InputStream inputStream;
                    // For codes of 400 and above the error stream is read instead, and that body
                    // goes through the same pattern match.
                    if (connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                        inputStream = connection.getInputStream();
                    } else {
                        inputStream = connection.getErrorStream();
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String input;
                    StringBuilder stringBuilder = new StringBuilder();
                    // readLine strips line breaks. Joining the lines lets the pattern, whose dot
                    // does not match newlines by default, find a version that spanned lines in the
                    // page.
                    while ((input = reader.readLine()) != null) {
                        stringBuilder.append(input);
                    }
                    reader.close();
                    connection.disconnect();
                    String html = stringBuilder.toString();
                    // The lazy group captures the text up to the first closing div after the
                    // version attribute.
                    Pattern p = Pattern.compile("<div class=\"content\" itemprop=\"softwareVersion\">(.*?)</div>");
                    Matcher m = p.matcher(html);
                    if (m.find()) {
                        // Dots are removed to turn a version name into a number: "2.1.0" becomes
                        // "210".
                        html = m.group(1).trim().replace(".", "");
                        Log.d("UpdateChecker", "> " + html.trim());

                        try {
                            // Empty text gives 0. Text that is not a plain integer throws
                            // NumberFormatException, and the catch below sets 0.
                            versionCode = TextUtils.isEmpty(html.trim()) ? 0 : Integer.parseInt(html);
                            Log.d("UpdateChecker", "> " + versionCode);
                        } catch(Exception ex){
                            ex.printStackTrace();
                            versionCode = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    versionCode = 0;
                }
            }
            return versionCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.v("UpdateChecker", "> Checking done.");
            try {
                // Runs on the main thread after doInBackground. Example: a page version of 2.1.0
                // gives 210, and with an installed versionCode of 205, 210 > 205, so the chosen
                // style is shown. Any exception here, including a missing package, is caught and
                // nothing is shown.
                final int currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                if (result > currentVersionCode) {
                    Log.v("Update Checker", "> New update available!");
                    switch (dialogStyle) {
                        case Dialog:
                            showRateDialog(cancellable);
                            break;
                        case Notification:
                            showNotification();
                            break;
                        case BottomDialog:
                            // Positive opens the store listing; negative stores the opt-out flag
                            // that check_updates reads, so no later check runs.
                            new BottomDialog.Builder(context)
                                    .setTitle(context.getString(R.string.updatechecker_dialog_title))
                                    .setContent(context.getString(R.string.updatechecker_dialog_content))
                                    .setIcon(R.drawable.ic_update_app)
                                    .setCancelable(cancellable)
                                    .setPositiveText(context.getString(R.string.updatechecker_dialog_yes))
                                    .setNegativeText(context.getString(R.string.updatechecker_dialog_later))
                                    .onPositive(new BottomDialog.ButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull BottomDialog dialog) {
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                                            dialog.dismiss();
                                        }
                                    })
                                    .onNegative(new BottomDialog.ButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull BottomDialog dialog) {
                                            context.getSharedPreferences("updatechecker", Context.MODE_PRIVATE).edit().putBoolean("dontcheckagain", true).apply();
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            break;
                    }
                } else {
                    Log.v("UpdateChecker", "> No new updates");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Neutral only dismisses, so later launches may prompt again; negative stores the
         * permanent opt-out; positive opens the store listing.
         */
        public void showRateDialog(boolean cancelable) {

            MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);

            dialog.title(context.getString(R.string.updatechecker_dialog_title));
            dialog.content(context.getString(R.string.updatechecker_dialog_content));
            dialog.cancelable(cancelable);
            dialog.icon(ContextCompat.getDrawable(context, R.drawable.ic_update_app));
            dialog.positiveText(context.getString(R.string.updatechecker_dialog_yes));
            dialog.negativeText(context.getString(R.string.updatechecker_dialog_no));
            dialog.neutralText(context.getString(R.string.updatechecker_dialog_later));

            dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    dialog.dismiss();
                }
            });

            dialog.onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });

            dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    context.getSharedPreferences("updatechecker", Context.MODE_PRIVATE).edit().putBoolean("dontcheckagain", true).apply();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        /**
         * The fixed id 1 means a later update notification replaces an earlier one instead of
         * adding a second. setAutoCancel removes it when tapped, and its content intent opens the
         * store listing.
         */
        public void showNotification() {
            int notificationId = 1;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())), 1);
            Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle(APP_TITLE)
                    .setContentText(context.getString(R.string.updatechecker_dialog_title))
                    .setTicker(APP_TITLE + " " + context.getString(R.string.updatechecker_dialog_title))
                    .setSubText(context.getString(R.string.updatechecker_content_text))
                    .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.ic_update_app)).getBitmap())
                    .setSmallIcon(R.drawable.ic_update_app)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();

            NotificationManagerCompat.from(context).notify(notificationId, notification);
        }
    }
}
