/*
 * Shows a Toast built from a ToastBuilder and can recolor its text and background and reposition
 * it. The builder's show() hands itself to the ColorfulToast constructor, which creates and shows
 * the toast at once. For colors and gravity, 0 means "unset".
 */
package com.bralavan.usefulthings.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * ColorfulToast is a custom version of android.widget.Toast to change text and background
 * colors, combining the Toast setters into a builder pattern.
 */
public class ColorfulToast {

    public ColorfulToast(ToastBuilder builder) {
        // The background defaults to white, which is nonzero. So this plain path runs only when
        // the background was set to 0 and no text color was given.
        if (builder.backgroundColor == 0 && builder.textColor == 0) {
            Toast.makeText(builder.context, builder.message, builder.duration).show();
        } else {

            Toast toast = Toast.makeText(builder.context, builder.message, builder.duration);
            if (builder.textColor != 0) {
                TextView messageView = toast.getView().findViewById(android.R.id.message);
                // The text color is a color resource id, resolved through ContextCompat. The
                // background color is instead a color int that is used directly.
                messageView.setTextColor(ContextCompat.getColor(builder.context, builder.textColor));
            }
            if (builder.backgroundColor != 0) {
                toast.getView().setBackgroundColor(builder.backgroundColor);
            }
            if (builder.gravity != 0) {
                // Gravity is applied with no x or y offset.
                toast.setGravity(builder.gravity, 0, 0);
            }
            toast.show();
        }
    }

    public static class ToastBuilder {
        private final Context context;
        private final String message;
        private int backgroundColor;
        private int textColor;
        private int duration;
        private int gravity;

        public enum Duration {
            SHORT,
            LONG
        }

        public ToastBuilder(Context context, String message) {
            this.context = context;
            this.message = message;
            backgroundColor = Color.WHITE;
            // A text color of 0 keeps the toast's default text color.
            textColor = 0;
            duration = Toast.LENGTH_SHORT;
            gravity = Gravity.BOTTOM;
        }

        public ToastBuilder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public ToastBuilder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastBuilder textColor(int color) {
            textColor = color;
            return this;
        }

        public ToastBuilder duration(Duration duration) {
            // Anything other than SHORT, including null, maps to LENGTH_LONG.
            this.duration = (duration == Duration.SHORT) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
            return this;
        }

        public ColorfulToast show() {
            return new ColorfulToast(this);
        }
    }
}
