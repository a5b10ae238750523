/*
 * Slides the overlay content to target while fading the background to alpha.
 */
package com.belrebex.framework.fragments;

public final class OverlayShowAnimator extends OverlayFadeAnimator {
    public OverlayShowAnimator(FeralOverlay overlay, float target, int alpha) {
        super(overlay, target, alpha);
    }
}
