/*
 * Keyboard input dialog that passes key events to the owner fragment's editText and closes when
 * back is released. Touches never reach its views. On Android Q and later each touch is stored on
 * touchFragment and passed to native code; earlier versions hide the keyboard, dismiss and report
 * the keyboard closed. Losing window focus hides the keyboard and posts a follow-up 500 ms later.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.belrebex.framework.FeralGameActivity;

public final class SoftKeyboardDialog extends Dialog
{
    public final TextInputDialogFragment ownerFragment;
    public final TextInputDialogFragment touchFragment;

    public SoftKeyboardDialog(TextInputDialogFragment ownerFragment, TextInputDialogFragment touchFragment,
                              Activity activity)
    {
        super(activity);

        this.ownerFragment = ownerFragment;
        this.touchFragment = touchFragment;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev)
    {
        // Only the release of back closes the dialog; the press itself still goes to editText when
        // one exists.
        if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                ev.getAction() == KeyEvent.ACTION_UP)
        {
            dismiss();
            return true;
        }
        else if (ownerFragment.editText != null)
        {
            return ownerFragment.editText.dispatchKeyEvent(ev);
        }
        else
        {
            return super.dispatchKeyEvent(ev);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Both branches return true, so the dialog's own views never receive the touch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            touchFragment.pendingTouch = ev;
            FeralGameActivity.nativeOnTouchEvent(ev);
        }
        else
        {
            // A touch hides the keyboard and closes the dialog
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null)
            {
                mgr.hideSoftInputFromWindow(ownerFragment.editText.getWindowToken(), 0);
                dismiss();
                FeralGameActivity.nativeEventKeyboardClosed();
            }
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) // Losing focus hides the keyboard
        {
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null)
            {
                mgr.hideSoftInputFromWindow(ownerFragment.editText.getWindowToken(), 0);
            }
            // Posted on the owner fragment's dialog decor view, so that dialog must still exist
            // when focus is lost.
            ownerFragment.getDialog().getWindow().getDecorView().postDelayed(new androidx.activity.UiFollowUpRunnable(this, 5), 500);
        }
    }
}
