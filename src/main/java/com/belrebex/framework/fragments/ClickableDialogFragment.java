/*
 * Dialog that inflates a caller-chosen layout and sends every clickable direct child of its
 * R.id.layout_buttons container to onClick. A click passes the view's String tag and the
 * fragment's resultCode to the listener, cast to FeralGameActivity. The dialog dismisses itself
 * only when that call returns false. onCreateDialog picks the style and size from fullScreen, and
 * onStart adds a window animation when animated is set.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;

public final class ClickableDialogFragment extends BaseDialogFragment implements View.OnClickListener
{
    /**
     * Must be set before onCreateView runs, since it is inflated there.
     */
    public int layoutResId;
    public ButtonCallback listener;
    public int resultCode;
    public boolean fullScreen;
    public boolean animated;

    public ClickableDialogFragment()
    {
    }

    public ClickableDialogFragment(int ignored)
    {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(layoutResId, container, false);
        if (rootView != null)
        {
            final ViewGroup buttonBar = rootView.findViewById(R.id.layout_buttons);
            if (buttonBar != null)
            {
                // Only direct children of the button container are checked; nested views get no
                // listener.
                for (int childIdx = 0, childCount = buttonBar.getChildCount(); childIdx < childCount; ++childIdx)
                {
                    View child = buttonBar.getChildAt(childIdx);
                    if (child.isClickable())
                    {
                        child.setOnClickListener(this);
                    }
                }
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        // Starts true, so a click with no listener or with a tag that is not a String leaves the
        // dialog open.
        boolean consumed = true;

        final Object resultTag = v.getTag();

        // The listener must be a FeralGameActivity or the cast throws.
        if (listener != null && resultTag instanceof String)
        {
            // Ask the activity whether it handled the click; the dialog is dismissed if it did not
            consumed = ((FeralGameActivity) listener).dialogCompleteCustom(resultCode, (String) resultTag);
        }

        if (!consumed)
        {
            dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Full-screen dialogs use the ForceShowDialog style, others the plain Dialog style.
        Dialog dialog = new Dialog(getActivity(), fullScreen ? R.style.ForceShowDialog : R.style.Dialog);
        Window window = dialog.getWindow();
        if (window != null)
        {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
            window.setGravity(Gravity.CENTER);

            if (fullScreen)
            {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                // Flag and mask are the same bit, so only FLAG_FULLSCREEN changes.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            else
            {
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setFlags(0, 0);
            }
        }
        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (animated)
        {
            // Runs after the base onStart, so it overrides whatever window animation was set
            // before.
            Window window = getDialog().getWindow();
            if (window != null)
            {
                window.setWindowAnimations(R.style.AnimatedDialogAnimation);
            }
        }
    }
}
