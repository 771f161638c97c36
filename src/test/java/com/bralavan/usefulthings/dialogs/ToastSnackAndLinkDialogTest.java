/*
 * Exercises the colourful toast and snackbar builders and DialogUtils.quickDialog on a real
 * activity, reading colours, gravity and duration back from the shown views.
 */
package com.bralavan.usefulthings.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavan.usefulthings.R;
import com.bralavan.usefulthings.TestActivity;
import com.bralavan.usefulthings.ViewToastShadow;
import com.bralavan.usefulthings.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * ViewToastShadow gives the toast a view holding android.R.id.message, which the colour checks
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewToastShadow.class)
public class ToastSnackAndLinkDialogTest {

    private TestActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @Test
    public void toastShowsInTheGivenColoursAndGravity() {
        // textColor takes a colour resource and resolves it, while backgroundColor takes the
        // colour value itself, as the two assertions show.
        new ColorfulToast.ToastBuilder(activity, "Saved").textColor(R.color.feedback_dialog_main_color)
                .backgroundColor(Color.BLUE).gravity(Gravity.TOP).duration(ColorfulToast.ToastBuilder.Duration.LONG).show();
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast.getView().findViewById(android.R.id.message);
        assertEquals("Saved", text.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.feedback_dialog_main_color), text.getCurrentTextColor());
        // The background is a ColorDrawable holding exactly that colour.
        assertEquals(Color.BLUE, ((ColorDrawable) toast.getView().getBackground()).getColor());
        assertEquals(Gravity.TOP, toast.getGravity());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }

    @Test
    public void toastWithoutColoursIsPlain() {
        // With background 0 and no text colour, the builder shows an unstyled toast and does not
        // apply the requested gravity.
        new ColorfulToast.ToastBuilder(activity, "Saved").backgroundColor(0).gravity(Gravity.TOP).show();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertNotEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
    }

    private TextView showSnack(ColorfulSnack.SnackBuilder builder) {
        // Every snackbar check makes the same yellow-on-red, top-gravity request; idling the
        // looper lets the snackbar be shown and attached before it is looked up.
        builder.textColor(Color.YELLOW).backgroundColor(Color.RED).gravity(Gravity.TOP).show();
        shadowOf(Looper.getMainLooper()).idle();
        // Found through the activity, so only one snackbar may be attached to it at a time.
        return activity.findViewById(R.id.snackbar_text);
    }

    @Test
    public void snackbarShowsInTheGivenColoursOnlyWithAContext() {
        View content = activity.findViewById(android.R.id.content);
        TextView text = showSnack(new ColorfulSnack.SnackBuilder(activity, content, "Saved"));
        // The message view sits in a content layout inside the snackbar view, so the bar is two
        // parents up.
        View bar = (View) text.getParent().getParent();
        assertEquals("Saved", text.getText().toString());
        assertEquals(Color.YELLOW, text.getCurrentTextColor());
        assertEquals(Color.RED, ((ColorDrawable) bar.getBackground()).getColor());
        // In the plain content frame, the gravity lands on FrameLayout.LayoutParams.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);

        // A fresh activity keeps the first snackbar out of the lookup; a builder made without a
        // context leaves the text colour and background at their defaults.
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        text = showSnack(new ColorfulSnack.SnackBuilder(activity.findViewById(android.R.id.content), "Saved"));
        assertNotEquals(Color.YELLOW, text.getCurrentTextColor());
        assertFalse(((View) text.getParent().getParent()).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void snackbarTakesTheGravityInACoordinatorLayout() {
        CoordinatorLayout root = new CoordinatorLayout(activity);
        activity.setContentView(root);
        View bar = (View) showSnack(new ColorfulSnack.SnackBuilder(activity, root, "Saved")).getParent().getParent();
        // Under a CoordinatorLayout, the gravity must be set on CoordinatorLayout's own
        // LayoutParams type instead.
        assertEquals(Gravity.TOP, ((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).gravity);
    }

    @Test
    public void quickDialogMakesLinksTappable() {
        AlertDialog dialog = DialogUtils.quickDialog(activity, "See https://example.com");
        TextView message = dialog.findViewById(android.R.id.message);
        // The URL in the message becomes a URLSpan, and LinkMovementMethod makes it respond to
        // taps.
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals("https://example.com", links[0].getURL());
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        // The positive button dismisses the dialog once the looper runs the posted click work.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
