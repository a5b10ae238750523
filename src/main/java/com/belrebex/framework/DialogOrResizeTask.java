/*
 * Runnable for two UI actions on the game activity. Op 0 dismisses the common dialog with id arg1
 * and hands result arg2 to a DialogDismissRunnable on a background runner; any other op resizes
 * the offscreen web view to arg1 by arg2.
 */
package com.belrebex.framework;

import android.view.ViewGroup;

import callbacks.DialogDismissRunnable;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;

public final class DialogOrResizeTask implements Runnable
{
    public final FeralGameActivity activity;
    public final int arg1;
    public final int arg2;

    public final int op;

    public DialogOrResizeTask(FeralGameActivity activity, int arg1, int arg2, int op)
    {
        this.op = op;
        this.activity = activity;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void run()
    {
        switch(op)
        {
            case 0:
            {
                int id = arg1;
                int result = arg2;

                // The lookup and dismissal happen under the activity's shared lock; an unknown id
                // does nothing.
                synchronized(FeralGameActivity.lock)
                {
                    FeralCommonDialog dialog = (FeralCommonDialog) CommonDialogFragment.getInstance(id);

                    if(dialog != null)
                    {
                        dialog.dismiss();
                        // A null executor means the dismissal work runs on the shared
                        // single-thread executor, off the current thread.
                        new BackgroundRunner(null).execute(new DialogDismissRunnable(activity, dialog, result));
                    }
                }
                break;
            }

            default:
            {
                FeralOffscreenWebView webView = activity.offscreenWebView;

                if(webView != null)
                {
                    ViewGroup.LayoutParams params = webView.getLayoutParams();
                    int width = arg1;
                    int height = arg2;

                    if(params != null)
                    {
                        params.width = width;
                        params.height = height;
                    }
                    else
                    {
                        params = new ViewGroup.LayoutParams(width, height);
                    }

                    // Besides the layout params, the size is stored in the web view's own fields
                    // and applied directly by layout at origin 0,0, so it takes effect without
                    // waiting for a layout pass.
                    webView.setLayoutParams(params);

                    webView.width = width;
                    webView.height = height;

                    webView.layout(0, 0, width, height);
                }
                break;
            }
        }
    }
}
