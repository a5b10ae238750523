/*
 * Shows or updates the activity's single progress dialog. The first run creates it with all the
 * given values and stores it on the activity. Later runs change only a non-null title and message,
 * an optional second-button result code, and the subtitle and progress, and keep the dialog's
 * style and button label.
 */
package com.belrebex.framework;

import android.widget.TextView;

import com.belrebex.framework.fragments.ButtonConfig;
import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;

public final class ProgressDialogTask implements Runnable
{
    public final FeralGameActivity activity;
    public final String message;
    public final String title;
    public final String subtitle;
    public final String buttonLabel;
    public final int buttonResult;
    public final int style;
    /**
     * Passed unscaled when the dialog is first shown; on later runs it is rescaled across the
     * expansion files when the activity counts them.
     */
    public final float progress;

    public ProgressDialogTask(final FeralGameActivity activity, final int style, final float progress, final String title, final String message, final String subtitle, final String buttonLabel, final int buttonResult)
    {
        this.activity = activity;
        this.style = style;
        this.progress = progress;
        this.title = title;
        this.message = message;
        this.subtitle = subtitle;
        this.buttonLabel = buttonLabel;
        this.buttonResult = buttonResult;
    }

    @Override
    public void run()
    {
        final CommonDialogFragment progressDialog = activity.progressDialog;

        // A null field means no progress dialog is open yet; the return of showProgress is kept so
        // that later runs update this dialog instead of opening another.
        if(progressDialog == null)
        {
            // The activity is also the dialog's listener.
            activity.progressDialog = FeralCommonDialog.showProgress(style, activity, activity, progress, title, message, subtitle, buttonLabel, buttonResult);
        }
        else
        {
            if(title != null)
            {
                // Stored on the fragment before the view is touched, so a dialog whose view is not
                // yet created still holds the new title.
                progressDialog.title = title;
                final TextView view = progressDialog.titleView;
                if(view != null)
                {
                    CommonDialogFragment.setTextOrHide(view, title);
                }
            }

            if(message != null)
            {
                final CommonDialogFragment dialog = activity.progressDialog;
                dialog.message = message;
                final TextView view = dialog.messageView;

                if(view != null)
                {
                    CommonDialogFragment.setTextOrHide(view, message);
                }
            }

            // buttonResult 0 leaves the second button's result code unchanged. Any other value
            // becomes that button's result code.
            if(buttonResult != 0)
            {
                final ButtonConfig[] configs = activity.progressDialog.buttonInfos;

                // configs[1] is the second button; the length check skips dialogs built with fewer
                // buttons.
                if(1 < configs.length)
                {
                    final ButtonConfig buttonInfo = configs[1];

                    if(buttonInfo != null)
                    {
                        buttonInfo.resultCode = buttonResult;
                    }
                }
            }

            float shownProgress = progress;

            // Zero means no expansion-file download is counted, and progress is shown as given.
            final int count = activity.expansionFileCount;

            if(count != 0)
            {
                // With expansionFileCount set, progress spans all expansion files. For example,
                // downloadRequestId 1 of 4 with progress 0.5 gives (1 + 0.5) / 4 = 0.375.
                shownProgress = (activity.downloadRequestId + shownProgress) / count;
            }

            // The subtitle goes only to updateText. It is not stored like the title and message.
            activity.progressDialog.updateText(subtitle, null, shownProgress, 0);
        }
    }
}
