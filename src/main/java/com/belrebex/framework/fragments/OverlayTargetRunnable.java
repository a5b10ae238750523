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
        // When attached, the overlay shows and slides to target minus contentWidth. When not yet
        // shown, target is stored for later. When shown but detached, nothing happens.
        if (overlay.attached) {
            overlay.showOverlay();
            overlay.setContentTargeted(-overlay.contentWidth + target);
        } else if (!overlay.shown) {
            overlay.contentX = target;
            overlay.onShowPending();
        }
    }
}
