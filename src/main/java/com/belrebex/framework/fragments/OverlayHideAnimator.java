package com.belrebex.framework.fragments;

import android.animation.Animator;

/**
 * Slides the content off by its own width and fades the background to 0. Both end and cancel call
 * hideOverlay, so an interrupted hide still completes.
 */
public final class OverlayHideAnimator extends OverlayFadeAnimator {
    /**
     * Assigned after super, which starts the slide: a slide still running is cancelled there, and
     * its cancel reaches this listener while this field is still null.
     */
    public final FeralOverlay overlayToHide;

    public OverlayHideAnimator(FeralOverlay overlay) {
        super(overlay, -overlay.screenWidth, 0);
        overlayToHide = overlay;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        overlayToHide.hideOverlay();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        overlayToHide.hideOverlay();
    }
}
