/*
 * Shows the overlay as a transparent full-screen panel dialog that ignores touch and key focus,
 * with the style taken from theme. onCreateView reads a logo drawable and a background drawable
 * from the dialog context's styled attributes and applies each one that is present. It shows the
 * content container unless hideDepth is positive. onStart and onStop add this fragment to
 * shownDialogs and remove it again, so it is listed there while started.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.belrebex.framework.AttrIds;
import com.belrebex.framework.R;

public final class OverlayDialogFragment extends BaseDialogFragment implements StackedDialog {
    public int theme;

    /**
     * A positive value makes the container invisible. It is read here only when the view is
     * created.
     */
    public int hideDepth = 0;
    public View contentView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), theme);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setType(LayoutParams.TYPE_APPLICATION_PANEL);
            window.setBackgroundDrawableResource(2131099767);
            // The same panel setup as the other overlay dialogs, plus FLAG_KEEP_SCREEN_ON, which
            // keeps the display awake while the overlay is up.
            window.setFlags(
                    LayoutParams.FLAG_FULLSCREEN |
                    LayoutParams.FLAG_KEEP_SCREEN_ON |
                    LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    LayoutParams.FLAG_NOT_TOUCHABLE |
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                    LayoutParams.FLAG_FULLSCREEN |
                    LayoutParams.FLAG_KEEP_SCREEN_ON |
                    LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    LayoutParams.FLAG_NOT_TOUCHABLE |
                    LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_overlay, container, false);

        // In AttrIds.overlayAttrs, index 0 is the background and index 1 the logo. Both are read
        // before recycle, which ends use of the array.
        TypedArray a = getDialog().getContext().obtainStyledAttributes(AttrIds.overlayAttrs);
        Drawable logoDrawable = a.getDrawable(1);
        Drawable backgroundDrawable = a.getDrawable(0);
        a.recycle();

        if (logoDrawable != null) {
            ImageView logoView = rootView.findViewById(R.id.logo);
            logoView.setImageDrawable(logoDrawable);
        }

        if (backgroundDrawable != null) {
            rootView.setBackground(backgroundDrawable);
        }

        contentView = rootView.findViewById(R.id.container);
        if (contentView != null) {
            // INVISIBLE hides the container but keeps its layout space.
            contentView.setVisibility(hideDepth > 0 ? View.INVISIBLE : View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        shownDialogs.add(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        shownDialogs.remove(this);
    }
}
