package com.belrebex.framework;

import android.widget.TextView;

import com.belrebex.framework.fragments.ButtonConfig;
import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;

/**
 * Shows the progress dialog on the first run. Later runs update its title, message, second button
 * result and progress in place.
 */
public final class DialogShowTask implements Runnable
{
    public final FeralGameActivity activity;
    public final String message;
    public final String title;
    public final String subtitle;
    public final String buttonLabel;
    public final int buttonResult;
    public final int style;
    public final float progress;

    public DialogShowTask(final FeralGameActivity activity, final int style, final float progress, final String title, final String message, final String subtitle, final String buttonLabel, final int buttonResult)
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
        final FeralGameActivity a = this.activity;
        final CommonDialogFragment f = a.progressDialog;
        final float p = this.progress;
        final String t = this.title;
        final String m = this.message;
        final String s = this.subtitle;
        final int page = this.buttonResult;

        if(f == null)
        {
            // a and this.activity are the same object, passed in two places.
            a.progressDialog = FeralCommonDialog.showProgress(this.style, a, this.activity, p, t, m, s, this.buttonLabel, page);
        }
        else
        {
            // A null title or message leaves the current text. A non-null one is stored even when
            // its view does not exist yet.
            if(t != null)
            {
                f.title = t;
                final TextView view = f.titleView;
                if(view != null)
                {
                    CommonDialogFragment.setTextOrHide(view, t);
                }
            }

            if(m != null)
            {
                final CommonDialogFragment dialog = a.progressDialog;
                dialog.message = m;
                final TextView view = dialog.messageView;

                if(view != null)
                {
                    CommonDialogFragment.setTextOrHide(view, m);
                }
            }

            // page 0 leaves the second button's result code unchanged. Any other value becomes
            // that button's result code.
            if(page != 0)
            {
                final ButtonConfig[] configs = a.progressDialog.buttonInfos;

                // A dialog with fewer than two buttons has no second button to set.
                if(1 < configs.length)
                {
                    final ButtonConfig buttonInfo = configs[1];

                    if(buttonInfo != null)
                    {
                        buttonInfo.resultCode = page;
                    }
                }
            }

            float r = p;

            final int count = a.expansionFileCount;

            if(count != 0)
            {
                // With expansionFileCount set, progress spans all pages. For example, downloadRequestId 1
                // of 4 with p 0.5 gives (1 + 0.5) / 4 = 0.375.
                r = (float) (a.downloadRequestId + r) / (float) count;
            }

            // The subtitle goes only to updateText. It is not stored like the title and message.
            a.progressDialog.updateText(s, null, r, 0);
        }
    }
}
