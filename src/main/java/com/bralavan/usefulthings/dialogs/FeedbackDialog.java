/*
 * Builds and immediately shows a feedback dialog with a text box, then on send hands the typed
 * text to an email app through a mailto intent. The nested builder collects the texts, color,
 * recipient and subject, and build() passes itself to the constructor, which creates, fills and
 * shows the dialog in one step. The button callback reads the builder's fields when it fires, so
 * each dialog keeps reading the builder it was built from.
 */
package com.bralavan.usefulthings.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralavan.usefulthings.R;

public class FeedbackDialog {

    /**
     * Last text composed on send; stays empty until the send button has found the custom view, and
     * is overwritten on each send attempt.
     */
    private String message = "";

    public FeedbackDialog(FeedbackDialogBuilder builder) {
        // Back presses and outside taps do not close the dialog, so it closes only through the
        // cancel button or a send whose email app started without throwing.
        MaterialDialog dialog =
                new MaterialDialog.Builder(builder.context)
                        .customView(R.layout.layout_feedback_dialog, true)
                        .title(builder.dialogTitle)
                        .positiveText(builder.sendButtonTitle)
                        .negativeText(builder.cancelButtonTitle)
                        .cancelable(false)
                        // Each button handler dismisses by itself, so a failed send keeps the dialog.
                        .autoDismiss(false)
                        .negativeColor(builder.mainColor)
                        .positiveColor(builder.mainColor)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // read the typed text when sending, not when the dialog is built
                                if (dialog.getCustomView() != null) {
                                    // Example: typed "Hi" with extra text "Build 7" gives "Hi",
                                    // the platform line separator, then "Build 7"; with the
                                    // default empty extra text the body still ends in a separator.
                                    message = ((EditText) dialog.getCustomView().findViewById(R.id.message)).getText().toString()
                                            + System.getProperty("line.separator")
                                            + builder.additionalTextBelowMessage;
                                }
                                try {
                                    // SENDTO with a mailto URI is the form the existing comment
                                    // below relies on to keep the choice to email apps; the
                                    // subject and body travel as extras.
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                    emailIntent.setType("text/plain");
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, builder.mailSubject);
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                                    emailIntent.setData(Uri.parse("mailto:" + builder.developerMail));     //only email apps should handle this
                                    // Needed because the stored context may not be an Activity,
                                    // and starting an activity from a non-Activity context
                                    // requires a new task.
                                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    builder.context.startActivity(emailIntent);
                                    dialog.dismiss();
                                } catch (ActivityNotFoundException anf) {
                                    // No app took the intent; the dialog stays open with its text
                                    // so the user can install a mail app and retry.
                                    anf.printStackTrace();
                                    new ColorfulToast.ToastBuilder(builder.context, builder.context.getString(R.string.mail_client_not_found)).show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    new ColorfulToast.ToastBuilder(builder.context, builder.context.getString(R.string.error_occurred)).show();
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                // Dismissal is explicit here because autoDismiss is off; without
                                // it the cancel button would do nothing.
                                dialog.dismiss();
                            }
                        })
                        .build();
        // Description and hint are set after build() but before show(), so they are in place when
        // the dialog first appears.
        if (dialog.getCustomView() != null) {
            TextView tvDescription = dialog.getCustomView().findViewById(R.id.description);
            tvDescription.setText(builder.descriptionTitle);
            ((EditText) dialog.getCustomView().findViewById(R.id.message)).setHint(builder.messageHint);
        }
        dialog.show();
    }

    /**
     * Setters return the builder for chaining; with(Context) must come first, since it sets the
     * context and resets every field except the extra text to its default, overwriting any setter
     * called before it.
     */
    public static class FeedbackDialogBuilder {
        private Context context;
        private int mainColor;
        private String descriptionTitle;
        private String messageHint;
        private String sendButtonTitle;
        private String cancelButtonTitle;
        private String dialogTitle;
        private String developerMail;
        private String mailSubject;
        private String additionalTextBelowMessage = "";

        public FeedbackDialogBuilder with(Context context) {
            this.context = context;
            // Defaults come from app resources, so a builder works with only with() and build()
            // called.
            this.mainColor = ContextCompat.getColor(context, R.color.feedback_dialog_main_color);
            this.descriptionTitle = context.getString(R.string.feedback_dialog_description);
            this.messageHint = context.getString(R.string.feedback_dialog_hint);
            this.sendButtonTitle = context.getString(R.string.feedback_dialog_send_button);
            this.cancelButtonTitle = context.getString(R.string.feedback_dialog_cancel_button);
            this.dialogTitle = context.getString(R.string.feedback_dialog_title);
            // Using the package name as the subject tells the reader which app the mail came from
            // when several share one inbox.
            this.mailSubject = context.getPackageName();
            // Unless developerMail() is called afterwards, the mailto URI carries no recipient and
            // the user must type one in the email app.
            this.developerMail = "";
            return this;
        }

        public FeedbackDialogBuilder mainColor(int mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        public FeedbackDialogBuilder description(String descriptionTitle) {
            this.descriptionTitle = descriptionTitle;
            return this;
        }

        public FeedbackDialogBuilder messageHint(String messageHint) {
            this.messageHint = messageHint;
            return this;
        }

        public FeedbackDialogBuilder sendButtonTitle(String sendButtonTitle) {
            this.sendButtonTitle = sendButtonTitle;
            return this;
        }

        public FeedbackDialogBuilder cancelButtonTitle(String cancelButtonTitle) {
            this.cancelButtonTitle = cancelButtonTitle;
            return this;
        }

        public FeedbackDialogBuilder dialogTitle(String dialogTitle) {
            this.dialogTitle = dialogTitle;
            return this;
        }

        public FeedbackDialogBuilder developerMail(String developerMail) {
            this.developerMail = developerMail;
            return this;
        }

        public FeedbackDialogBuilder mailSubject(String mailSubject) {
            this.mailSubject = mailSubject;
            return this;
        }

        public FeedbackDialogBuilder additionalTextBelowMessage(String additionalTextBelowMessage) {
            this.additionalTextBelowMessage = additionalTextBelowMessage;
            return this;
        }

        /**
         * Constructing the dialog also shows it, so calling build() displays it at once; the
         * builder can be built again to show another dialog.
         */
        public FeedbackDialog build() {
            return new FeedbackDialog(this);
        }
    }
}
