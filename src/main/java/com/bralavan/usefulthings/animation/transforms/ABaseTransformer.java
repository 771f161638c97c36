/*
 * Base for ViewPager page transformers: transformPage first cancels the pager's own sliding of the
 * page unless a subclass turns paging on, then hands the page and its position to the subclass's
 * onTransform.
 */
package com.bralavan.usefulthings.animation.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the page transformers: holds the page in place while it turns, unless paging is enabled.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        if (!isPagingEnabled()) {
            // Undoes the scroll the pager applies, so the page stays put while it turns: a 1000 px
            // page at position 0.5 gets translationX -500.
            page.setTranslationX(-page.getWidth() * position);
        }
        onTransform(page, position);
    }

    /**
     * When true, pages keep scrolling with the pager.
     */
    protected boolean isPagingEnabled() {
        return false;
    }
}
