/*
 * Moves the on-screen mouse cursor to a new position on the activity's capture overlay, creating
 * and showing the overlay first if a mouse is connected and a cursor is set. The move is dropped
 * when the overlay's capture view or root view does not exist yet.
 */
package com.belrebex.framework;

import android.graphics.Rect;

import com.belrebex.framework.fragments.FeralMouseCaptureView;
import com.belrebex.gridautosport_edition_android.R;

import unnamed.MouseCaptureOverlay;

public final class MouseCaptureMoveTask implements Runnable {
    public final float x;
    public final float y;
    public final FeralGameActivity activity;

    public MouseCaptureMoveTask(FeralGameActivity activity, float x, float y) {
        this.activity = activity;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        FeralInputDeviceDetector inputDeviceDetector = activity.inputDeviceDetector;
        if (inputDeviceDetector != null && inputDeviceDetector.isMouseConnected() && (activity.mouseCursor != null || activity.mouseOverlay != null)) {
            if (activity.mouseOverlay == null) {
                MouseCaptureOverlay overlay = new MouseCaptureOverlay(0);
                overlay.themeResId = R.style.feralCaptureOverlay;
                overlay.show(activity.getFragmentManager(), "MouseOverlay");
                activity.mouseOverlay = overlay;
            }

            MouseCaptureOverlay overlay = activity.mouseOverlay;
            FeralMouseCaptureView captureView = overlay.captureView;
            if (captureView != null && overlay.rootView != null) {
                float posX = this.x;
                float posY = this.y;
                // For example, with a visible rect of (0,0)-(1920,1080), a 32-pixel-wide cursor
                // and x=1900, the right edge is 1932, so x becomes 1888.
                if (captureView.clampEnabled) {
                    // Keep the cursor inside the visible area of the capture view.
                    Rect cursorRect = captureView.cursorRect;
                    cursorRect.offsetTo((int) posX, (int) posY);
                    Rect rect = new Rect();
                    captureView.getGlobalVisibleRect(rect);
                    if (cursorRect.left < rect.left) {
                        posX = (float) rect.left;
                    }

                    if (cursorRect.top < rect.top) {
                        posY = (float) rect.top;
                    }

                    // The right and bottom checks run after the left and top ones, so a cursor
                    // larger than the view ends up aligned to the right or bottom edge.
                    if (cursorRect.right > rect.right) {
                        posX = (float) (rect.right - cursorRect.width());
                    }

                    if (cursorRect.bottom > rect.bottom) {
                        posY = (float) (rect.bottom - cursorRect.height());
                    }
                }

                captureView.cursorX = posX;
                captureView.cursorY = posY;
                // The view is redrawn and the overlay refreshed so that the new position shows up
                // at once.
                captureView.invalidate();
                overlay.refresh();
            }
        }

    }

}
