/*
 * Moves the on-screen cursor of a mouse capture dialog to (x, y). It acts only when
 * inputDeviceDetector reports a connected mouse and either a cursor bitmap or a mouse overlay
 * exists. It creates the overlay dialog on first use. Once the dialog's capture view and cursor
 * bitmap exist, it sets the view's cursor position, clamped to the view's visible screen rectangle
 * when cursorClamp is set. It then redraws the view and reapplies the pointer icon.
 */
package com.belrebex.framework;

import android.graphics.Rect;

import com.belrebex.framework.fragments.FeralMouseCaptureView;
import com.belrebex.framework.fragments.MouseCaptureDialogFragment;

public final class MouseOverlayPositioner implements Runnable
{
    public final FeralGameActivity activity;
    /**
     * The requested cursor position, stored in cursorX and cursorY either as given or after
     * clamping.
     */
    public final float x, y;

    public MouseOverlayPositioner(FeralGameActivity activity_, float x_, float y_)
    {
        activity = activity_;
        x = x_;
        y = y_;
    }

    @Override
    public final void run()
    {
        if (activity.inputDeviceDetector != null
                && activity.inputDeviceDetector.isMouseConnected()
                && (activity.cursorBitmap != null || activity.mouseOverlay != null))
        {
            // The first call creates and shows the dialog and keeps it in mouseOverlay, so later
            // runs reuse it.
            if (activity.mouseOverlay == null)
            {
                MouseCaptureDialogFragment fragment = new MouseCaptureDialogFragment(0);
                fragment.theme = 2131755374;
                fragment.show(activity.getFragmentManager(), "MouseOverlay");
                activity.mouseOverlay = fragment;
            }

            MouseCaptureDialogFragment captureDialog = activity.mouseOverlay;
            FeralMouseCaptureView captureView = captureDialog.captureView;
            // If captureView or the dialog's cursorBitmap is still null, this run changes nothing.
            if (captureView != null && captureDialog.cursorBitmap != null)
            {
                if (captureView.cursorClamp)
                {
                    float cx = x;
                    float cy = y;
                    // cursorBounds keeps its size, and its top-left corner moves to the target
                    // truncated to whole pixels. The checks below test that moved rectangle.
                    captureView.cursorBounds.offsetTo((int)cx, (int)cy);

                    // Check to see if the mouse was inside the allowed region during the move
                    // if not then clamp the position back inside the allowed region.
                    Rect region = new Rect();
                    captureView.getGlobalVisibleRect(region);
                    if (captureView.cursorBounds.left < region.left)
                    {
                        cx = region.left;
                    }

                    if (captureView.cursorBounds.top < region.top)
                    {
                        cy = region.top;
                    }

                    // The right and bottom checks run after the left and top checks, so they win
                    // when the cursor is larger than the region. Example: with a region from 0 to
                    // 800 and a 32-wide cursor at x=790, right is 822, which is over 800, so cx
                    // becomes 768.
                    if (captureView.cursorBounds.right > region.right)
                    {
                        cx = region.right - captureView.cursorBounds.width();
                    }

                    if (captureView.cursorBounds.bottom > region.bottom)
                    {
                        cy = region.bottom - captureView.cursorBounds.height();
                    }

                    captureView.cursorX = cx;
                    captureView.cursorY = cy;
                }
                else
                {
                    captureView.cursorX = x;
                    captureView.cursorY = y;
                }

                // invalidate schedules a redraw that picks up the new cursorX and cursorY.
                captureView.invalidate();
                captureDialog.applyPointerIcon();
            }
        }
    }
}
