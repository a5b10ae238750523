package actions;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.DialogActionListener;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.FeralOverlay_FeralNet;

/**
 * A runnable whose job is chosen by kind.
 * Kind 2 (target the activity, arg a DialogActionListener): the answer of the dialog the engine
 * asked for before startup ended (dialogRequestId) goes to arg; with no such dialog open, arg
 * gets an answer of 0 at once.
 * Kind 8 (target a web tab, arg an optional URL): reloads the tab, at the new URL if one is given.
 */
public final class DelayedAction implements Runnable
{
    public final Object target;
    public final Object arg;
    public final int kind;

    public DelayedAction(Object target, Object arg, int kind)
    {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        switch (kind)
        {
            case 2:
            {
                FeralGameActivity activity = (FeralGameActivity) target;
                DialogActionListener listener = (DialogActionListener) arg;
                CommonDialogFragment dialog = CommonDialogFragment.getInstance(activity.dialogRequestId);
                if (dialog instanceof FeralCommonDialog)
                {
                    ((FeralCommonDialog) dialog).actionListener = listener;
                }
                else
                {
                    listener.onDialogAction(null, 0, 0, null);
                }
                break;
            }
            case 8:
            {
                FeralOverlay_FeralNet tab = (FeralOverlay_FeralNet) target;
                String url = (String) arg;
                if (tab.webView != null)
                {
                    if (url != null && !url.isEmpty())
                    {
                        tab.url = url;
                        tab.webView.loadUrl(url);
                    }
                    else
                    {
                        tab.webView.reload();
                    }
                }
                break;
            }
        }
    }
}
