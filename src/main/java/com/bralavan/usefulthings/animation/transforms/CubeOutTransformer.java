/*
 * Turns a page about its vertical axis like a cube face seen from outside, and reports paging as
 * enabled.
 */
package com.bralavan.usefulthings.animation.transforms;

import android.view.View;

/**
 * Applies the "out" variation of a cube transformation
 */
public class CubeOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // Negative positions hinge on the right edge and the rest on the left. Rotation is 90° per
        // unit of position, so position -0.5 gives -45°.
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
