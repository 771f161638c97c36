/*
 * Flips a page about its horizontal centre line by -180° per unit of position.
 */
package com.bralavan.usefulthings.animation.transforms;

import android.view.View;

/**
 * Applies a flip vertical transformation when paging between pages
 */
public class FlipVerticalTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        float rotation = -180f * position;
        // The page is hidden once the rotation passes ±90°, that is when |position| > 0.5. For
        // example, position 0.6 gives -108°, so alpha is 0.
        view.setAlpha(rotation > 90f || rotation < -90f ? 0f : 1f);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(rotation);
    }
}
