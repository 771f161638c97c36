/*
 * Checks page transformers by the view properties they leave behind. Single 1000 x 500 pages are
 * turned at fixed positions, and a real ViewPager is laid out so the transformer runs on its pages
 * when the current item changes.
 */
package com.bralavan.usefulthings.animation.transforms;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bralavan.usefulthings.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransformersTest {

    /** A 1000 x 500 page, turned by the transformer at the given position. */
    private static View transform(ViewPager.PageTransformer transformer, float position) {
        // Layout gives the page the 1000 px width that transformers scale by; a view that was
        // never laid out has width 0.
        View page = new View(RuntimeEnvironment.getApplication());
        page.layout(0, 0, 1000, 500);
        transformer.transformPage(page, position);
        return page;
    }

    /** pivotX, pivotY, rotationX, rotationY, alpha, translationX */
    private static void assertTurn(View page, float... expected) {
        float[] actual = {page.getPivotX(), page.getPivotY(), page.getRotationX(), page.getRotationY(),
                page.getAlpha(), page.getTranslationX()};
        // Compares only as many values as are passed, in the order listed above, each within
        // 0.001.
        for (int i = 0; i < expected.length; i++) {
            assertEquals("value " + i, expected[i], actual[i], 0.001f);
        }
    }

    @Test
    public void cubesTurnAboutTheSharedEdgeAndKeepPaging() {
        assertTurn(transform(new CubeInTransformer(), 0.5f), 0, 0, 0, -45, 1, 0);
        // Both cubes keep translationX 0, so paging stays on; the pivot is (0, 0) for the page at
        // 0.5 and (1000, 250) for the page at -0.5.
        assertTurn(transform(new CubeOutTransformer(), -0.5f), 1000, 250, 0, -45, 1, 0);
    }

    @Test
    public void flipVerticalHoldsThePageAndHidesItsBack() {
        // Here rotationX is -180 times the position, giving -90 at 0.5 and 108 at -0.6, and
        // translationX is -width × position, giving -500 and 600, so the page is held in place;
        // past the half turn, at -0.6, alpha drops to 0.
        assertTurn(transform(new FlipVerticalTransformer(), 0.5f), 500, 250, -90, 0, 1, -500);
        assertTurn(transform(new FlipVerticalTransformer(), -0.6f), 500, 250, 108, 0, 0, 600);
    }

    @Test
    public void stackShiftsOnlyPagesOnTheRight() {
        // Only the page to the right is held, with -1000 × 0.5; the page at -0.5 keeps
        // translationX 0.
        assertEquals(-500, transform(new StackTransformer(), 0.5f).getTranslationX(), 0.001f);
        assertEquals(0, transform(new StackTransformer(), -0.5f).getTranslationX(), 0.001f);
    }

    @Test
    public void viewPagerTurnsItsPagesWhileScrolling() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        final List<View> pages = new ArrayList<>();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                pages.add(page);
                return page;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setPageTransformer(true, new CubeInTransformer());
        activity.setContentView(pager);
        // Measuring and laying out at 1000 x 500 gives the pages the width that pivot and rotation
        // depend on.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 500);
        // A jump with no smooth scroll puts item 0 at position -1 and item 1 at 0; item 0 ends
        // turned 90 degrees about its right edge.
        pager.setCurrentItem(1, false);
        assertTurn(pages.get(0), 1000, 0, 0, 90, 1, 0);
        assertTurn(pages.get(1), 1000, 0, 0, 0, 1, 0);
    }
}
