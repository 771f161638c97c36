/*
 * Robolectric shadow that replaces Toast.makeText so that tests can inspect a toast's view.
 */
package com.bralavan.usefulthings;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test shadow: gives each toast the framework's transient_notification view, as a device does for
 * an app that targets SDK 28; Robolectric's own toast has none.
 */
@Implements(Toast.class)
public class ViewToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Uses ShadowToast's own makeText to build the toast, then adds the view to it.
        Toast toast = ShadowToast.makeText(context, text, duration);
        // Looks the framework layout up by name at run time, because android.R does not expose it.
        int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
        View view = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        toast.setView(view);
        return toast;
    }
}
