/*
 * Tests the feedback dialog end to end. setUp builds it on a real activity, fetches it as the
 * latest dialog and types a message; sending then either starts a mail app or, when none exists,
 * shows a toast and keeps the dialog open.
 */
package com.bralavan.usefulthings.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralavan.usefulthings.R;
import com.bralavan.usefulthings.TestActivity;
import com.bralavan.usefulthings.ViewToastShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * ViewToastShadow gives toasts a view, so any toast the dialog raises can be built and read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewToastShadow.class)
public class FeedbackDialogTest {

    private TestActivity activity;
    private MaterialDialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        new FeedbackDialog.FeedbackDialogBuilder().with(activity).developerMail("dev@example.com")
                .mailSubject("Feedback").additionalTextBelowMessage("v1.0").build();
        // Taken from the shadow's record because the tests need the MaterialDialog itself to reach
        // its custom view and action buttons.
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.message)).setText("Great app");
    }

    @Test
    public void sendStartsAMailWithTheTypedText() {
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.feedback_dialog_description),
                ((TextView) dialog.getCustomView().findViewById(R.id.description)).getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.feedback_dialog_main_color),
                dialog.getActionButton(DialogAction.POSITIVE).getCurrentTextColor());

        // Sending builds a SENDTO mailto intent with the subject and the typed text, puts the
        // additional text after a platform line separator, and dismisses the dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:dev@example.com", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Great app" + System.getProperty("line.separator") + "v1.0", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAMailAppAToastSaysSoAndTheDialogStaysUntilCancel() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, as on a device with no mail app.
        shadowOf(activity.getApplication()).checkActivities(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(activity.getString(R.string.mail_client_not_found), ShadowToast.getTextOfLatestToast());
        // The failure leaves the dialog open; only the negative button closes it.
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }
}
