package com.belrebex.framework.fragments;

public final class OverlayTargetRunnable implements Runnable {
    public final float target;
    public final FeralOverlay overlay;

    public OverlayTargetRunnable(FeralOverlay overlay, float target) {
        this.overlay = overlay;
        this.target = target;
    }

    @Override
    public void run() {
        // When started, the overlay shows and slides to target minus screenWidth. When not yet
        // shown, target is stored for later. When shown but not yet started, nothing happens.
        if (overlay.started) {
            overlay.showOverlay();
            overlay.applyPosition(-overlay.screenWidth + target);
        } else if (!overlay.shown) {
            overlay.position = target;
            overlay.ensureShown();
        }
    }
}
