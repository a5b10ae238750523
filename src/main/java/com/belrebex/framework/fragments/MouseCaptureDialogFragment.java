/*
 * Shows a transparent full-screen panel dialog whose capture view draws a custom cursor bitmap,
 * while a blank pointer icon hides the system pointer over it. setCursor can be called before or
 * after the view exists: it always stores the bitmap and bounds, and onCreateView replays them
 * once captureView is found. applyPointerIcon makes one blank 3x3 icon on first use and sets it on
 * both the root and capture views. It does nothing until onCreateView has run.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.belrebex.framework.R;

public final class MouseCaptureDialogFragment extends DialogFragment {
    /**
     * Theme resource handed to the Dialog constructor, so it must be set before the dialog is
     * created.
     */
    public int theme;
    /**
     * Last cursor given to setCursor, kept so onCreateView can push it into a view created later.
     */
    public Bitmap cursorBitmap;
    public Rect cursorBounds;
    /**
     * Created once by applyPointerIcon and reused on every later call.
     */
    public PointerIcon pointerIcon;

    public View rootView;
    public FeralMouseCaptureView captureView;

    public MouseCaptureDialogFragment() {
    }

    public MouseCaptureDialogFragment(int ignored) {
    }

    /**
     * The view is updated only when it exists and the bitmap is non-null, so a null bitmap leaves
     * the previous cursor drawn. Null bounds default to the whole bitmap: a 32x48 bitmap gives
     * Rect(0, 0, 32, 48).
     */
    public void setCursor(Bitmap cursor, Rect bounds) {
        cursorBitmap = cursor;
        cursorBounds = bounds;

        if (captureView != null && cursorBitmap != null) {
            captureView.cursorBitmap = cursorBitmap;
            captureView.cursorBounds = cursorBounds != null ? cursorBounds :
                    new Rect(0, 0, cursorBitmap.getWidth(), cursorBitmap.getHeight());
            captureView.invalidate();
            applyPointerIcon();
        }
    }

    public void applyPointerIcon() {
        // A non-null captureView means onCreateView has run, and that method assigns rootView
        // first.
        if (captureView != null) {
            // A blank icon hides the system pointer over the capture view.
            if (pointerIcon == null) {
                pointerIcon = PointerIcon.create(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888), 0, 0);
            }

            rootView.setPointerIcon(pointerIcon);
            captureView.setPointerIcon(pointerIcon);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), theme);

        Window window = dialog.getWindow();
        if (window != null) {
            // The flags make the panel full-screen and keep it from taking key focus or touches,
            // so input keeps going to the window beneath.
            window.setType(LayoutParams.TYPE_APPLICATION_PANEL);
            window.setBackgroundDrawableResource(2131099767);
            window.setFlags(
                    LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    LayoutParams.FLAG_FULLSCREEN |
                    LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    LayoutParams.FLAG_NOT_TOUCHABLE |
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                    LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    LayoutParams.FLAG_FULLSCREEN |
                    LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    LayoutParams.FLAG_NOT_TOUCHABLE |
                    LayoutParams.FLAG_NOT_FOCUSABLE);

            LayoutParams lp = window.getAttributes();
            // A dim amount of 0 leaves the content behind the dialog undimmed.
            lp.dimAmount = 0.f;
            window.setAttributes(lp);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pointer_capture, container, false);

        captureView = rootView.findViewById(R.id.capture);

        // Replays a cursor set before the view existed. The applyPointerIcon call below then only
        // reapplies the same icon.
        if (cursorBitmap != null) {
            setCursor(cursorBitmap, cursorBounds);
        }
        applyPointerIcon();

        return rootView;
    }
}
