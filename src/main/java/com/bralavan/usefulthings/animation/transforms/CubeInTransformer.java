/*
 * Rotates a page about its vertical axis by an angle proportional to its position, and reports
 * paging as enabled.
 */
package com.bralavan.usefulthings.animation.transforms;

import android.view.View;

/**
 * Applies the "in" variation of a cube transformation
 */
public class CubeInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // Positive positions hinge on the left edge (pivot 0), and zero or negative positions on
        // the right edge. For example, position 0.5 rotates -45° about the left edge.
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotationY(-90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
