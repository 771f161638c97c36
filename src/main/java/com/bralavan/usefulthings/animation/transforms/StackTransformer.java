package com.bralavan.usefulthings.animation.transforms;

import android.view.View;

/**
 * Applies a stack transformation used on swipe views
 */
public class StackTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // Pages at negative positions are left untouched. A page at 0.5 with width 1000 is shifted
        // by -500.
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
    }
}
