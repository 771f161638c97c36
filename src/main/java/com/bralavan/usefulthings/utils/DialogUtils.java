/*
 * Shows a one-button alert dialog whose message text has its recognised patterns turned into
 * tappable links, with a shared listener that closes the dialog.
 */
package com.bralavan.usefulthings.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

public class DialogUtils {

    public static AlertDialog quickDialog(Activity context, String msg) {
        SpannableString s = new SpannableString(msg);
        // Linkify.ALL marks web URLs, email addresses, phone numbers and map addresses as link
        // spans in the message.
        Linkify.addLinks(s, Linkify.ALL);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(s);

        // set positive button: OK
        alertDialogBuilder.setPositiveButton(android.R.string.ok, closeDialogListener());
        // The message view is looked up only after show(), because before that the dialog's views
        // are not created and findViewById returns null.
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
        // make links clickable
        ((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        return alertDialog;
    }


    /**
     * Returns a new listener on each call that dismisses whichever dialog fired it.
     */
    public static DialogInterface.OnClickListener closeDialogListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }
}
