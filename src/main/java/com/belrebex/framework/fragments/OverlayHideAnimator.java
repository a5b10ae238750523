package com.belrebex.framework.fragments;

import android.animation.Animator;

/**
 * Slides the content off by its own width and fades the background to 0. Both end and cancel call
 * hideOverlay, so an interrupted hide still completes.
 */
public final class OverlayHideAnimator extends OverlayFadeAnimator {
    public OverlayHideAnimator(FeralOverlay overlay) {
        super(overlay, -overlay.screenWidth, 0);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        overlay.hideOverlay();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        overlay.hideOverlay();
    }
}
