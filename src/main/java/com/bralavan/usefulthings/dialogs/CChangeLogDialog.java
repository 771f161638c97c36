package com.bralavan.usefulthings.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bralavan.usefulthings.R;
import com.bralavan.usefulthings.utils.others.dialog.ChangesActivity;
import com.bralavan.usefulthings.utils.others.model.CChangeLogItem;
import com.bralavan.usefulthings.utils.others.model.ChangeLogHeaderItem;
import com.bralavan.usefulthings.utils.others.model.DialogAnimation;
import com.bralavan.usefulthings.utils.others.model.Item;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A dialog to show changes when version code is changed.
 * Version code is saved in SharedPreferences and compared when showing CChangeLogDialog.
 */
public class CChangeLogDialog {
    /**
     * This is filled only by isVersionCodeChanged().
     */
    private int currentVersionCode;
    private boolean isSkipVersionCheck = false;
    private boolean isWhatsNew = true;
    private boolean isLater = false;
    private DialogAnimation startAnim, endAnim;
    /**
     * Zero means no raw file is set. It is read only when no assets file name is given.
     */
    private int changeLogFile = 0;
    private String changeLogFileAsString;
    private AlertDialog.Builder builder;
    private Context context;
    private AlertDialog alertDialog;
    private ArrayList<Item> changeLogItems;

    /*
         Protected Constructor
        */
    protected CChangeLogDialog(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        // This is the default message, and it is replaced by either body() overload.
        builder.setMessage(R.string.cchangelog_dialog_body);
    }

    /*
        The enumerator is to help users when choosing animation of new activity.
     */
    public enum Animation {
        ActivityOpenClose,
        FlipHorizontal,
        FlipVertical,
        GrowFadeIn,
        PopEnter,
        ShrinkAndRotate,
        GrowFadeInCenter,
        SlideInLeft,
        TranslateLeftSide,
        Transcluent,
        PushDown,
        PushRight,
        PushLeft,
        PushUp
    }

    /*
        It returns a DialogAnimation creating with given animation type.
     */
    public DialogAnimation getWindowAnimation(Animation animation) {
        // A null animation makes the switch throw NullPointerException, so the default branch runs
        // for no enum value.
        DialogAnimation windowAnimation = null;
        switch (animation) {
            case ActivityOpenClose:
                windowAnimation = new DialogAnimation(R.anim.activity_open_enter, R.anim.activity_open_exit);
                break;
            case FlipHorizontal:
                windowAnimation = new DialogAnimation(R.anim.flip_horizontal_in, R.anim.flip_horizontal_out);
                break;
            case FlipVertical:
                windowAnimation = new DialogAnimation(R.anim.flip_vertical_in, R.anim.flip_vertical_out);
                break;
            case GrowFadeIn:
                windowAnimation = new DialogAnimation(R.anim.grow_fade_in, R.anim.shrink_fade_out);
                break;
            case GrowFadeInCenter:
                windowAnimation = new DialogAnimation(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center);
                break;
            case PopEnter:
                windowAnimation = new DialogAnimation(R.anim.pop_enter, R.anim.pop_exit);
                break;
            case ShrinkAndRotate:
                windowAnimation = new DialogAnimation(R.anim.shrink_and_rotate_b, R.anim.shrink_and_rotate_a);
                break;
            case SlideInLeft:
                windowAnimation = new DialogAnimation(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case TranslateLeftSide:
                windowAnimation = new DialogAnimation(R.anim.translate_left_side, R.anim.translate_right_side);
                break;
            case Transcluent:
                windowAnimation = new DialogAnimation(R.anim.translucent_enter, R.anim.translucent_exit);
                break;
            case PushDown:
                windowAnimation = new DialogAnimation(R.anim.push_down_in, R.anim.push_down_out);
                break;
            case PushRight:
                windowAnimation = new DialogAnimation(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case PushLeft:
                windowAnimation = new DialogAnimation(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case PushUp:
                windowAnimation = new DialogAnimation(R.anim.push_up_in, R.anim.push_up_out);
                break;
            default:
                windowAnimation = new DialogAnimation(R.anim.activity_open_enter, R.anim.activity_open_exit);
                break;
        }
        return windowAnimation;
    }

    /**
     * Creates {CChangeLogDialog} instance to be used.
     *
     * @param context A {Context} instance for dialog and preference
     * @return {CChangeLogDialog} instance for further usages.
     */
    public static CChangeLogDialog on(Context context) {
        return new CChangeLogDialog(context);
    }

    /**
     * Returns the same instance unchanged, so a chain can read naturally.
     */
    public CChangeLogDialog with() {
        return this;
    }

    /**
     * It assigns a custom title of dialog.
     *
     * @param title It's the title text
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog title(@NonNull CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    /**
     * It assigns a custom title resource of dialog.
     *
     * @param titleResId It's a resource id of title
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog title(@StringRes int titleResId) {
        builder.setTitle(titleResId);
        return this;
    }


    /**
     * It assigns a custom title view of dialog.
     *
     * @param titleView It's a view used as title
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog title(@NonNull View titleView) {
        builder.setCustomTitle(titleView);
        return this;
    }

    /**
     * It assigns a custom drawable for dialog icon.
     *
     * @param icon Drawable
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog icon(@NonNull Drawable icon) {
        builder.setIcon(icon);
        return this;
    }

    /**
     * Tells dialog has a "Remind me later" button.
     *
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog withLaterButton() {
        isLater = true;
        return this;
    }

    /**
     * Tells dialog has a "See what's new" button.
     *
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog withWhatsNewButton() {
        isWhatsNew = true;
        return this;
    }

    /**
     * It will let dialog will be shown in each time.
     * Normally, the dialog only shows when version code is changed
     *
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog skipVersionCheck() {
        isSkipVersionCheck = true;
        return this;
    }

    /**
     * It assigns a raw resource JSON file to read changelog from.
     *
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog rawFile(@RawRes int rawResId) {
        changeLogFile = rawResId;
        return this;
    }

    /**
     * It assigns an assets JSON file to read changelog from.
     * It is used instead of the raw file when given.
     *
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog assetsFile(String changeLogFileAsString) {
        // A non-empty name takes precedence over rawFile(), and null or "" falls back to the raw
        // file.
        this.changeLogFileAsString = changeLogFileAsString;
        return this;
    }

    /**
     * it assigns cancelable of dialog.
     *
     * @param isCancelable whether the dialog is cancelable.
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog cancelable(boolean isCancelable) {
        builder.setCancelable(isCancelable);
        return this;
    }

    /**
     * it assigns custom drawable for dialog icon.
     *
     * @param drawable custom drawable resource id.
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog icon(@DrawableRes int drawable) {
        builder.setIcon(drawable);
        return this;
    }

    /**
     * it assigns a content of dialog
     *
     * @param body content resource id.
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog body(@StringRes int body) {
        builder.setMessage(body);
        return this;
    }

    /**
     * it assigns a content of dialog
     *
     * @param body CharSequence resource.
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog body(@NonNull CharSequence body) {
        builder.setMessage(body);
        return this;
    }

    /**
     * it assigns a start animation of new activity.
     *
     * @param startAnim start animation such as FlipHorizontal
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog startAnimation(Animation startAnim) {
        // Only this pair is applied to the opening transition when ChangesActivity starts.
        this.startAnim = getWindowAnimation(startAnim);
        return this;
    }

    /**
     * it assigns an end animation of new activity.
     *
     * @param endAnim end animation such as PopEnter
     * @return {CChangeLogDialog} instance.
     */
    public CChangeLogDialog endAnimation(Animation endAnim) {
        // This is not applied here. It travels to ChangesActivity as the "endAnim" extra.
        this.endAnim = getWindowAnimation(endAnim);
        return this;
    }

    /*
        Creates the AlertDialog and shows it.
    */
    private void createDialog() {

        // Items must be read before the buttons are built, because the "What's new" button depends
        // on whether any were parsed.
        getChangeLogItems();

        // add "Ok" button.
        builder.setPositiveButton(R.string.cchangelog_button_gotit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Stores currentVersionCode again. It was already stored when the newer version
                // was detected. With the check skipped it was never read, so nothing is stored.
                if (!isSkipVersionCheck)
                    updateVersionInPreferences();
                dialog.dismiss();
            }
        });

        // With an empty or unreadable change log, only the "Got it" button and the optional later
        // button are offered.
        if (changeLogItems != null && changeLogItems.size() > 0) {

            // add "What's new" button.
            if (isWhatsNew) {
                builder.setNegativeButton(R.string.cchangelog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Checked again at click time against the list held by this instance.
                        if (isItemsAvailable()) {
                            Intent changeLogIntent = new Intent(context, ChangesActivity.class);
                            // "changeLogItems" and "endAnim" are the extra names the started
                            // activity has to look up.
                            changeLogIntent.putParcelableArrayListExtra("changeLogItems", changeLogItems);

                            if (endAnim != null)
                                changeLogIntent.putExtra("endAnim", endAnim);

                            // overridePendingTransition applies to the activity just started, so
                            // it must follow startActivity directly.
                            context.startActivity(changeLogIntent);
                            // Animate activity starting
                            if (startAnim != null)
                                ((AppCompatActivity) context).overridePendingTransition(startAnim.getStartAnim(), startAnim.getEndAnim());
                        }
                    }
                });
            }
        }

        // add later button.
        if (isLater) {
            builder.setNeutralButton(R.string.cchangelog_button_neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        // Create the AlertDialog
        alertDialog = builder.create();
        // This also runs when the version check is skipped, so the dialog shows on every call.
        alertDialog.show();
    }

    private boolean isItemsAvailable() {
        return changeLogItems != null && changeLogItems.size() > 0;
    }

    /**
     * After creating all, It is time to show dialog on screen.
     */
    public AlertDialog show() {
        // Creates alertdialog and show on screen if version code is changed !.
        if (isSkipVersionCheck || isVersionCodeChanged()) {
            createDialog();
        }
        // Returns null when the dialog was not created because the version code has not increased.
        return alertDialog;
    }

    /*
        If version code is changed, it will return true. Otherwise, it will return false.
     */
    private boolean isVersionCodeChanged() {
        if (isSkipVersionCheck) {
            return true;
        }
        // A missing key gives -1, so on first run any readable version code counts as newer.
        int lastVersionCode = PreferenceManager.getDefaultSharedPreferences(context).getInt("CCHANGELOG_VERSION_KEY", -1);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            // With -1 the comparison below can never succeed, so the dialog is not shown when
            // package info cannot be read.
            currentVersionCode = -1;
            e.printStackTrace();
        }
        // Strictly greater: a stored 12 with current 13 shows the dialog, while 13 again or a
        // downgrade to 11 does not.
        boolean isUpdated = currentVersionCode > lastVersionCode;
        //if version code is changed, update shared preferences value
        if (isUpdated) {
            // Saved before the dialog is built, so dismissing it with back, outside touch or
            // "later" still keeps it from showing again for this version.
            updateVersionInPreferences();
        }
        return isUpdated;
    }

    /*
        It updates lastVersionCode in SharedPreferences.
     */
    protected void updateVersionInPreferences() {
        // commit() writes synchronously. Its boolean result is not checked.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("CCHANGELOG_VERSION_KEY", currentVersionCode)
                .commit();
    }

    /*
        Reads changelog from the assets or raw JSON file and adds it to class list
     */
    private void getChangeLogItems() {

        // A fresh list on every call, so building the dialog again does not duplicate entries.
        changeLogItems = new ArrayList<>();

        try {
            Log.d("getChangeLogItems", String.valueOf(TextUtils.isEmpty(changeLogFileAsString)));
            InputStream is = !TextUtils.isEmpty(changeLogFileAsString) ?
                    context.getAssets().open(changeLogFileAsString) :
                    context.getResources().openRawResource(changeLogFile);

            byte[] b = new byte[is.available()];
            is.read(b);
            is.close();

            // The file must be a JSON array of objects with "name", "code" and an "items" array of
            // objects with "title" and an optional "type". Each header is followed by its own
            // items in one flat list. For example,
            // [{"name":"1.1","code":"11","items":[{"title":"Fix"}]}] yields a header followed by
            // one item.
            JSONArray jsonArrayRoot = new JSONArray(new String(b));
            for (int i = 0; i < jsonArrayRoot.length(); i++) {
                JSONObject item = jsonArrayRoot.getJSONObject(i);
                changeLogItems.add(new ChangeLogHeaderItem(item.getString("name"), item.getString("code")));
                JSONArray jsonArray = item.getJSONArray("items");

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject change = jsonArray.getJSONObject(j);
                    changeLogItems.add(new CChangeLogItem(change.optString("type"), change.getString("title")));
                }
            }
        } catch (Exception e) {
            // A missing file or bad JSON stops parsing but keeps every entry added before the
            // failure.
            e.printStackTrace();
        }
    }
}
