/*
 * Builds and shows a Snackbar on a view from a SnackBuilder's message, duration, colors and
 * gravity. The builder's show() passes itself to the ColorfulSnack constructor, which creates and
 * shows the snackbar at once. For colors and gravity, 0 means "leave the snackbar's default".
 */
package com.bralavan.usefulthings.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralavan.usefulthings.R;

/**
 * ColorfulSnack is a custom version of Snackbar to change text and background
 * colors, combining the Snackbar setters into a builder pattern.
 */
public class ColorfulSnack {

    public ColorfulSnack(SnackBuilder builder) {
        Snackbar snackbar = Snackbar.make(builder.view, builder.message, builder.duration);
        // Both builder constructors default to nonzero colors, so this plain path runs only when
        // both colors were set to 0. On this path gravity is not applied either.
        if (builder.backgroundColor == 0 && builder.textColor == 0) {
            snackbar.show();
        } else {


            final View snackbarView = snackbar.getView();
            // Both color changes need a context, so a builder made without one keeps the
            // snackbar's own colors. Gravity still applies in that case.
            if (builder.textColor != 0 && builder.context != null) {
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(builder.textColor);
            }
            if (builder.backgroundColor != 0 && builder.context != null) {
                snackbarView.setBackgroundColor(builder.backgroundColor);
            }
            if (builder.gravity != 0) {
                // The snackbar's parent is either a CoordinatorLayout or a FrameLayout, and each has
                // its own layout params. A gravity of 0 leaves the position unchanged.
                ViewGroup.LayoutParams params = snackbarView.getLayoutParams();
                if (params instanceof CoordinatorLayout.LayoutParams) {
                    ((CoordinatorLayout.LayoutParams) params).gravity = builder.gravity;
                } else {
                    ((FrameLayout.LayoutParams) params).gravity = builder.gravity;
                }
                // The edited params are set on the view again so the new gravity takes effect.
                snackbarView.setLayoutParams(params);
            }
            snackbar.show();
        }
    }

    public static class SnackBuilder {
        private final Context context;
        private final String message;
        private int backgroundColor;
        private int textColor;
        private int duration;
        private int gravity;
        private View view;

        /**
         * This is an important constructor.
         * If context is not given, snackbar colors can't be modified.
         */
        public SnackBuilder(Context context, View view, String message) {
            // Defaults are a black background, white text, a short duration and bottom gravity.
            this.context = context;
            this.view = view;
            this.message = message;
            backgroundColor = Color.BLACK;
            textColor = Color.WHITE;
            duration = Snackbar.LENGTH_SHORT;
            gravity = Gravity.BOTTOM;
        }

        public SnackBuilder(View view, String message) {
            // With a null context, ColorfulSnack skips both color settings.
            this.context = null;
            this.view = view;
            this.message = message;
            backgroundColor = Color.BLACK;
            textColor = Color.WHITE;
            duration = Snackbar.LENGTH_SHORT;
            gravity = Gravity.BOTTOM;
        }

        public SnackBuilder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public SnackBuilder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public SnackBuilder textColor(int color) {
            textColor = color;
            return this;
        }

        public SnackBuilder duration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Creates and shows a snackbar immediately, and each call shows a new one.
         */
        public ColorfulSnack show() {
            return new ColorfulSnack(this);
        }
    }
}
