/*
 * Base for overlay slides. The constructor starts a 500 ms translationX animation on the content
 * view and registers itself, so each frame fades the background alpha linearly from its current
 * value to endAlpha.
 */
package com.belrebex.framework.fragments;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public abstract class OverlayFadeAnimator extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
    public final FeralOverlay overlay;
    public final int startAlpha;
    public final int alphaDelta;

    public OverlayFadeAnimator(FeralOverlay overlay, float contentX, int endAlpha) {
        this.overlay = overlay;
        startAlpha = overlay.backgroundDrawable.getAlpha();
        alphaDelta = endAlpha - startAlpha;

        overlay.contentView.animate()
                .setListener(this)
                .setUpdateListener(this)
                .setDuration(500)
                .translationX(contentX);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Example: start 255, end 0, fraction 0.5 gives 255 + round(-127.5) = 255 - 127 = 128.
        overlay.backgroundDrawable.setAlpha(
                startAlpha + Math.round(animation.getAnimatedFraction() * alphaDelta));
    }
}
