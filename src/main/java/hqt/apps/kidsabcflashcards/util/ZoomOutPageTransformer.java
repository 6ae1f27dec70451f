/*
 * Shrinks and fades pages as they move away from the center of the pager, keeping the centered
 * page at full size and alpha.
 */
package hqt.apps.kidsabcflashcards.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages beside the current one shrink and fade as they slide away; the current page is whole.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen.
            page.setAlpha(0f);
            return;
        }
        // Scale falls with distance but stops at the minimum, so position 0.1 gives 0.9 and
        // position 0.5 already gives 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float horizontalMargin = page.getWidth() * (1 - scale) / 2;
        float verticalMargin = page.getHeight() * (1 - scale) / 2;
        if (position < 0) {
            // Shifts the shrunken page back toward the center so the gap left by scaling does not
            // open between pages.
            page.setTranslationX(horizontalMargin - verticalMargin / 2);
        } else {
            page.setTranslationX(-horizontalMargin + verticalMargin / 2);
        }
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Maps scale onto alpha, so scale 0.85 gives 0.5, scale 1 gives 1, and scale 0.9 gives 0.5
        // + (0.05 / 0.15) × 0.5 ≈ 0.67.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
