/*
 * Builds and shows a bottom sheet dialog. The Builder collects the texts, icon, cancel flag and
 * button callbacks, then show() hands itself to the private constructor, which inflates the
 * layout, fills its views, binds both buttons and shows the sheet. The returned BottomDialog only
 * wraps the sheet, so callers and callbacks close it through dismiss().
 */
package com.bralavan.usefulthings.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavan.usefulthings.R;

/**
 * A dialog that slides up from the bottom of the screen, with an icon, a title, a content text and
 * two buttons. Build it with {@link Builder}.
 */
public class BottomDialog {

    /**
     * Created once per BottomDialog; builder values are copied into its views during construction,
     * so later builder changes don't reach a dialog already shown.
     */
    private final BottomSheetDialog dialog;

    private BottomDialog(Builder builder) {
        dialog = new BottomSheetDialog(builder.context);
        // Inflated with no parent, so the layout's root parameters take effect only once
        // setContentView attaches the view to the sheet.
        View view = LayoutInflater.from(builder.context).inflate(R.layout.layout_bottom_dialog, null);
        ((ImageView) view.findViewById(R.id.bottom_dialog_icon)).setImageResource(builder.icon);
        ((TextView) view.findViewById(R.id.bottom_dialog_title)).setText(builder.title);
        ((TextView) view.findViewById(R.id.bottom_dialog_content)).setText(builder.content);
        // Both buttons are bound the same way; each click calls its own callback with this
        // wrapper.
        bindButton(view.findViewById(R.id.bottom_dialog_positive), builder.positiveText, builder.onPositive);
        bindButton(view.findViewById(R.id.bottom_dialog_negative), builder.negativeText, builder.onNegative);
        dialog.setContentView(view);
        // The builder's flag is true unless setCancelable(false) was called, and it decides
        // whether back presses and outside taps close the sheet.
        dialog.setCancelable(builder.cancelable);
    }

    private void bindButton(Button button, String text, final ButtonCallback callback) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the wrapper rather than the sheet, so the callback can call dismiss() on
                // it.
                callback.onClick(BottomDialog.this);
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface ButtonCallback {
        void onClick(@NonNull BottomDialog dialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String content;
        /**
         * A drawable resource id, left at 0 when setIcon is never called.
         */
        private int icon;
        private boolean cancelable = true;
        private String positiveText;
        private String negativeText;
        private ButtonCallback onPositive;
        private ButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder onPositive(ButtonCallback onPositive) {
            this.onPositive = onPositive;
            return this;
        }

        public Builder onNegative(ButtonCallback onNegative) {
            this.onNegative = onNegative;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current values and shows it at once;
         * keep the returned object to dismiss it later.
         */
        public BottomDialog show() {
            BottomDialog bottomDialog = new BottomDialog(this);
            bottomDialog.dialog.show();
            return bottomDialog;
        }
    }
}
