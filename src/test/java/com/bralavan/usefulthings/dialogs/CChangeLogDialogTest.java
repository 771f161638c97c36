/*
 * Drives CChangeLogDialog on a real activity. It checks that the dialog shows once per version
 * unless the version check is skipped, follows the negative button into ChangesActivity, checks
 * both animations, and checks that an unreadable file hides that button.
 */
package com.bralavan.usefulthings.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavan.usefulthings.R;
import com.bralavan.usefulthings.TestActivity;
import com.bralavan.usefulthings.utils.others.dialog.ChangesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CChangeLogDialogTest {

    private TestActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    private CChangeLogDialog changeLog(String file) {
        // Every test uses this same setup, a title, a later button and the push-left and
        // push-right animations, and varies only the asset file.
        return CChangeLogDialog.on(activity).title("What's new").assetsFile(file).withLaterButton()
                .startAnimation(CChangeLogDialog.Animation.PushLeft)
                .endAnimation(CChangeLogDialog.Animation.PushRight);
    }

    private static String button(AlertDialog dialog, int which) {
        return dialog.getButton(which).getText().toString();
    }

    @Test
    public void showsOncePerVersionUnlessTheCheckIsSkipped() {
        AlertDialog dialog = changeLog("changelog.json").show();
        assertTrue(dialog.isShowing());
        assertEquals("What's new", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.cchangelog_button_gotit), button(dialog, DialogInterface.BUTTON_POSITIVE));
        assertEquals(activity.getString(R.string.cchangelog_button_cancel), button(dialog, DialogInterface.BUTTON_NEGATIVE));
        assertEquals(activity.getString(R.string.cchangelog_button_neutral), button(dialog, DialogInterface.BUTTON_NEUTRAL));

        // A second show returns null because this version's log was already shown;
        // skipVersionCheck forces the dialog anyway.
        assertNull(changeLog("changelog.json").show());
        AlertDialog skipped = changeLog("changelog.json").skipVersionCheck().show();
        assertTrue(skipped.isShowing());
        // Idling the main looper runs the work the click posted; after that, the dialog still does
        // not return for this version.
        skipped.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(changeLog("changelog.json").show());
    }

    @Test
    public void whatsNewListsTheItemsAndPlaysBothAnimations() {
        // The negative button opens the changes screen, and the push-left start animation is the
        // enter transition passed with that start.
        changeLog("changelog.json").show().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.anim.push_left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // Rows come flattened in file order: each header, formatted as name (code), then its
        // changes, with the type in brackets when there is one.
        List<String> expected = Arrays.asList("1.1 (11)", "[new] Dark theme", "Faster start", "1.0 (10)", "[fix] First release");
        assertEquals(expected, toStrings(intent.getParcelableArrayListExtra("changeLogItems")));

        // Starting ChangesActivity with that same intent shows the list displays exactly those
        // rows through their toString.
        ActivityController<ChangesActivity> controller = Robolectric.buildActivity(ChangesActivity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.changes_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        assertEquals(expected, shown);

        // Finishing plays the end animation, with push-right in as the enter transition and
        // push-right out as the exit.
        controller.get().finish();
        assertEquals(R.anim.push_right_in, shadowOf(controller.get()).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_right_out, shadowOf(controller.get()).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void aMissingOrMalformedFileLeavesOutTheWhatsNewButton() {
        // A missing asset and a malformed one both still show the dialog, with the version check
        // skipped, but the negative button is gone.
        for (String file : new String[]{"missing.json", "broken.json"}) {
            AlertDialog dialog = changeLog(file).skipVersionCheck().show();
            assertTrue(dialog.isShowing());
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        }
    }

    /**
     * Compares rows by their displayed text rather than as objects.
     */
    private static List<String> toStrings(List<?> items) {
        List<String> strings = new ArrayList<>();
        for (Object item : items) {
            strings.add(item.toString());
        }
        return strings;
    }
}
