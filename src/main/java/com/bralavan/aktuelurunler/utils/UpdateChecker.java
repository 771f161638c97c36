/*
 * Decides on each app launch whether to look for a newer Play Store release, and tells the user
 * when one exists. check_updates stores its arguments in static fields, counts launches and
 * records the first-launch time in the "updatechecker" preferences, and starts AsyncCheck once
 * both thresholds are passed. AsyncCheck downloads the app's Play Store page in the background,
 * pulls a version number out of the HTML and compares it with the installed versionCode on the UI
 * thread. If the store version is higher, it shows either a dialog or a notification, chosen by
 * the stored DialogStyle.
 */
package com.bralavan.aktuelurunler.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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
import com.bralavan.usefulthings.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateChecker {

    /**
     * Shared with AsyncCheck, which reads these static fields instead of taking parameters, so
     * check_updates must run before any AsyncCheck executes.
     */
    private static Context context;
    private static DialogStyle dialogStyle;
    private static String APP_TITLE;
    private static boolean  cancellable = true;

    /**
     * Both limits must be met together: at least 10 launches and at least 3 days since the first
     * recorded launch.
     */
    private static final int  DAYS_UNTIL_PROMPT         = 3;  //Min number of days
    private static final int LAUNCHES_UNTIL_PROMPT      = 10; //Min number of launches

    /*
    METHODS TO CHECK UPDATE
    * */

    public static void check_updates(Context _context,String appName,DialogStyle _dialogStyle,boolean _cancellable){
        // Each call overwrites the shared settings, so a later call changes what an already
        // running check will use when it finishes.
        APP_TITLE=appName;
        context=_context;
        dialogStyle=_dialogStyle;
        cancellable=_cancellable;
        Log.d("check_updates","> "+APP_TITLE);
        final SharedPreferences prefs = context.getSharedPreferences("updatechecker", Context.MODE_PRIVATE);
        // Set only by the dialog's negative button; once true, launches are no longer counted and
        // no check runs again.
        if (prefs.getBoolean("dontcheckagain", false)) {
            return;
        }

        // Increment launch counter
        final SharedPreferences.Editor editor = prefs.edit();
        // The counter is never reset, so after the threshold is reached every later launch starts
        // another check.
        long launch_count = prefs.getLong("updater_launch_count", 0) + 1;
        editor.putLong("updater_launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("updater_date_firstlaunch", 0);
        // Zero means no first launch has been stored yet; the current time is saved once and kept
        // from then on.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("updater_date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // Example: a first launch at time T needs the current time to be at least T + 3 *
            // 86,400,000 = T + 259,200,000 ms.
            if (System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS) {
                new AsyncCheck().execute();
            }
        }

        // The counter and first-launch date are saved here, after the check may already have been
        // started; the background work does not depend on them.
        editor.apply();
    }

    /**
     * Same check with a cancellable dialog.
     */
    public static void check_updates(Context _context,String appName,DialogStyle _dialogStyle){
        check_updates(_context,appName,_dialogStyle,true);
    }

    /**
     * Same check with a cancellable dialog as the prompt style.
     */
    public static void check_updates(Context _context,String appName){
        check_updates(_context,appName,DialogStyle.Dialog,true);
    }

    /*
        STYLE OF UPDATE NOTIFICATION
        * */
    public enum  DialogStyle
    {
        Dialog,
        Notification
    }

    public static class AsyncCheck extends AsyncTask<Void,Void,Integer> {

        @Override
        protected Integer doInBackground(Void... notused) {
            Log.v("UpdateChecker","> Checking new version...");
            // Stays 0 when there is no network, the request fails, the pattern is not found or
            // parsing fails; 0 only counts as an update if it exceeds the installed versionCode.
            Integer googleVersionInt = 0;
            if(NetworkUtil.isNetworkAvailable(context)){
                try {
                    //Connection
                    URL url = new URL("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(false);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(15000);

                    InputStream inputStream;
                    // Responses of 400 or above are read from the error stream, so the page text
                    // still gets scanned and normally yields no match.
                    if (urlConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                        inputStream = urlConnection.getInputStream();
                    } else {
                        inputStream = urlConnection.getErrorStream();
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String page = "";
                    String line = "";
                    // readLine drops line breaks, so the whole page becomes one line and the
                    // pattern can match text that was split across lines.
                    while ((line = reader.readLine()) != null) {
                        page = page + line;
                    }
                    reader.close();
                    urlConnection.disconnect();

                    //Get Version Code
                    String regex = "<div class=\"content\" itemprop=\"softwareVersion\">(.*?)</div>";
                    // The lazy group captures the text inside the first div marked as
                    // softwareVersion; only the first match is used.
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(page);
                    if (matcher.find()) {
                        String googleVersion=matcher.group(1).trim();
                        // Dots are removed so the name can be read as an integer, for example
                        // "1.2.3" becomes "123", which is then compared with versionCode.
                        googleVersion= googleVersion.replace(".","");
                        Log.d("UpdateChecker","> "+googleVersion.trim());
                        try {
                            // An empty capture is skipped; text that is not a whole number makes
                            // parseInt throw, which is caught here and leaves 0.
                            if (!TextUtils.isEmpty( googleVersion.trim())){

                                googleVersionInt = Integer.parseInt(googleVersion);
                            }
                            Log.d("UpdateChecker","> "+googleVersionInt);

                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any network or read failure falls back to 0, so onPostExecute reports no
                    // update.
                    googleVersionInt = 0;
                }

            }
            return googleVersionInt;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.v("UpdateChecker","> Checking done.");
            try {
                //Current Version Code
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                int currentVersionCode = packageInfo.versionCode;
                // Example: a store version "2.1" gives 21, which is reported as an update only
                // when the installed versionCode is 20 or lower.
                if(result>currentVersionCode){
                    //Yeni bir güncelleme var
                    Log.v("Update Checker", "> New update available!");
                    // Uses the style stored by check_updates; a null style would throw here and be
                    // caught below.
                    switch (dialogStyle)
                    {
                        case Dialog:
                            showRateDialog(cancellable);
                            break;
                        case Notification:
                            showNotification();
                            break;
                    }
                }
                else
                {
                    Log.v("UpdateChecker", "> No new updates");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Builds the three-button prompt; the cancellable argument only controls whether back or
         * an outside tap can close it.
         */
        public void showRateDialog(boolean cancellable){
            MaterialDialog.Builder rate_dialog=new MaterialDialog.Builder(context);
            rate_dialog.title(context.getString(R.string.updatechecker_dialog_title));
            rate_dialog.content(context.getString(R.string.updatechecker_dialog_content));
            rate_dialog.cancelable(cancellable);
            rate_dialog.icon(ContextCompat.getDrawable(context,R.drawable.ic_update_app));
            rate_dialog.positiveText(context.getString(R.string.updatechecker_dialog_yes));
            rate_dialog.negativeText(context.getString(R.string.updatechecker_dialog_no));
            rate_dialog.neutralText(context.getString(R.string.updatechecker_dialog_later));
            rate_dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    //Open Store
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    dialog.dismiss();
                }
            });
            rate_dialog.onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    //later
                    dialog.dismiss();
                }
            });
            rate_dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    //dont show again
                    SharedPreferences prefs= context.getSharedPreferences("updatechecker", Context.MODE_PRIVATE);

                    // commit writes the flag right away, so the very next check_updates call
                    // returns early.
                    prefs.edit().putBoolean("dontcheckagain",true).commit();
                    dialog.dismiss();
                }
            });

            //SHOW DIALOG
            rate_dialog.show();

        }

        /**
         * Posts a tappable notification instead of a dialog, using APP_TITLE as its title.
         */
        public void showNotification(){

            //Open Google Play Intent
            Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 1);

            Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle(APP_TITLE)
                    .setContentText(context.getString(R.string.updatechecker_dialog_title))
                    .setTicker(APP_TITLE+" "+context.getString(R.string.updatechecker_dialog_title))
                    .setSubText(context.getString(R.string.updatechecker_content_text))
                    .setLargeIcon(((BitmapDrawable)ContextCompat.getDrawable(context,R.drawable.ic_update_app)).getBitmap())
                    .setSmallIcon(R.drawable.ic_update_app)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent).build();

            //Show
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // Issue the notification with the notification manager.
            notificationManager.notify(1, notification);

        }
    }
}
