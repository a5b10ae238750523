/*
 * Shows a FeralCommonDialog with the stored title, message, button, options and components,
 * passing the activity for both arguments after the id. It first closes the activity's in-game
 * overlay if that overlay is open. It then shows the dialog while holding FeralGameActivity.lock.
 * When autoTimeout is positive, it also posts an AlertDialogTask with code 2 for the same dialog
 * id, to run after that many seconds.
 */
package com.belrebex.framework;

import android.os.Handler;

import com.belrebex.framework.fragments.FeralCommonDialog;

public final class DialogShower implements Runnable
{
    /** The dialog's id, which the hub handed to the engine; the timeout closes the dialog by it. */
    public final int dialogId;
    public final String title;
    public final String message;
    public final String positiveButton;
    public final String [] options;
    public final int [] optionValues;
    public final FeralCommonDialog.Component[] components;
    /**
     * Given in seconds. Zero or a negative value means no timed action is posted.
     */
    public final float autoTimeout;
    public final FeralGameActivity activity;

    public DialogShower(
        FeralGameActivity activity_, int dialogId_, String title_, String message_, String positiveButton_,
        String [] options_, int[] optionValues_, FeralCommonDialog.Component[] components_, float autoTimeout_)
    {
        activity = activity_;
        dialogId = dialogId_;
        title = title_;
        message = message_;
        positiveButton = positiveButton_;
        options = options_;
        optionValues = optionValues_;
        components = components_;
        autoTimeout = autoTimeout_;
    }

    @Override
    public final void run()
    {
        /* close the in-game overlay before showing the dialog */
        if (activity.overlay != null && activity.overlay.isOverlayOpened())
        {
            activity.overlay.animateOpen(false);
        }

        synchronized (FeralGameActivity.lock)
        {
            FeralCommonDialog.showDialog(
                dialogId, activity, activity,
                title, message, positiveButton,
                options, optionValues, components);

            /* post the timeout action for the dialog once its timeout has elapsed */
            if (autoTimeout > 0.0f)
            {
                // new Handler() binds to the Looper of the calling thread, so run() must execute
                // on a thread that has one, such as the UI thread.
                final Handler handler = new Handler();
                // Seconds are converted to rounded milliseconds, so an autoTimeout of 2.5 posts
                // the task after 2500 ms.
                final long timeoutMs = Math.round(autoTimeout * 1000.0f);
                handler.postDelayed(new AlertDialogTask(activity, dialogId, 2), timeoutMs);
            }
        }
    }
}
