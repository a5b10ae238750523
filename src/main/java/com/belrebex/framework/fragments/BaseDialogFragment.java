/*
 * Base for the app's dialog fragments, which are never cancelable and never restore or save state.
 * Unless queueing is off or the instance sets showImmediately, show() only appends the dialog to
 * the static pendingDialogs list, and dismiss() only takes it back out. On start it caches the
 * window and decor view, applies the activity's immersive mode, listens for insets and adds
 * resize-on-keyboard. It then raises the cover count of every other entry in shownDialogs, and
 * lowers it again on stop. When system bars reappear, a DelayedWindowRunnable is posted 500 ms
 * later; hideScheduled keeps more than one from being pending.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.belrebex.framework.FeralGameActivity;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class BaseDialogFragment extends DialogFragment
        implements View.OnApplyWindowInsetsListener, View.OnSystemUiVisibilityChangeListener
{
    /**
     * Dialogs whose show() was deferred, kept in call order; a deferred dialog's dismiss() removes
     * it here.
     */
    public static final LinkedList<BaseDialogFragment> pendingDialogs = new LinkedList<>();
    /**
     * Walked by onStart and onStop; every entry is cast to OverlayDialogFragment, so any other
     * StackedDialog in this list makes those casts throw.
     */
    public static final ArrayList<StackedDialog> shownDialogs = new ArrayList<>();

    /**
     * When true, every instance's show() and dismiss() go straight to DialogFragment and bypass
     * pendingDialogs.
     */
    public static boolean queueDisabled = false;

    /**
     * Both set in onStart and read later by DelayedWindowRunnable; null until the dialog has
     * started.
     */
    public Window window;
    public View decorView;

    public boolean showImmediately = false;
    public boolean forceShow = false;

    /**
     * True from posting a DelayedWindowRunnable until it runs or onStart resets it, so a burst of
     * inset or visibility callbacks posts only one.
     */
    public boolean hideScheduled;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Pass null so that no saved state is restored
        super.onCreate(null);
        // Back presses and outside touches do not cancel; the dialog closes only through
        // dismiss().
        setCancelable(false);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // The dialog state is not saved
        outState.clear();
    }

    @Override
    public final void show(FragmentManager manager, String tag)
    {
        if (queueDisabled ||
                showImmediately)
        {
            super.show(manager, tag);
        }
        else
        {
            pendingDialogs.addLast(this);
        }
    }

    @Override
    public void dismiss()
    {
        if (queueDisabled ||
                showImmediately)
        {
            super.dismiss();
        }
        else
        {
            pendingDialogs.remove(this);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null)
        {
            window = dialog.getWindow();
            if (window != null)
            {
                decorView = window.getDecorView();
                ((FeralGameActivity) getActivity()).applyImmersiveMode(window);

                decorView.setOnApplyWindowInsetsListener(this);

                WindowManager.LayoutParams params = window.getAttributes();

                // A missing attributes object counts as mode 0; OR keeps the existing state and
                // adjust bits and adds ADJUST_RESIZE.
                int oldMode = params == null ? 0 : params.softInputMode;
                window.setSoftInputMode(oldMode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }

        // Hide the stacked dialogs covered by this one
        for (StackedDialog stacked : shownDialogs)
        {
            OverlayDialogFragment overlay = (OverlayDialogFragment) stacked;
            // The starting dialog may itself be in shownDialogs and must not hide its own content.
            if (this != overlay)
            {
                // Each started dialog adds one. Two dialogs started over an overlay give depth 2;
                // stopping one leaves 1 and it stays invisible, and stopping both brings it back
                // to 0, which is visible.
                int covering = ++overlay.hideDepth;
                if (overlay.contentView != null)
                {
                    overlay.contentView.setVisibility(covering <= 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        // Cleared so insets that arrive after start can schedule a re-hide.
        hideScheduled = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Show the stacked dialogs again once nothing covers them
        for (StackedDialog stacked : shownDialogs)
        {
            OverlayDialogFragment overlay = (OverlayDialogFragment) stacked;
            if (this != overlay)
            {
                int covering = --overlay.hideDepth;
                if (overlay.contentView != null)
                {
                    overlay.contentView.setVisibility(covering <= 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    // When the navigation bar comes back, hide it again shortly after
    @Override
    public final void onSystemUiVisibilityChange(int visibility)
    {
        // Reacts only when the hide-navigation flag has been cleared.
        if (!hideScheduled && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
        {
            hideScheduled = true;
            // Kind 1 checks that the activity is still attached before acting.
            decorView.postDelayed(new DelayedWindowRunnable(this, 1), 500);
        }
    }

    // Re-apply immersive mode shortly after the system bars become visible
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets)
    {
        if (!hideScheduled && windowInsets.isVisible(WindowInsets.Type.systemBars()))
        {
            hideScheduled = true;
            // Kind 0 runs without checking for an attached activity.
            decorView.postDelayed(new DelayedWindowRunnable(this, 0), 500);
        }
        return windowInsets;
    }

    /*
     * Called when a dialog button is pressed; dismisses the dialog by default.
     */
    public void onButtonPressed(int buttonNumber, int resultCode)
    {
        // Subclasses override this to act on the button and result code.
        dismiss();
    }

}
