package callbacks;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.DialogActionListener;
import com.belrebex.framework.fragments.FeralCommonDialog;

/**
 * Delivers the result of a dialog closed by id (DialogOrResizeTask op 0) to the dialog's listener,
 * as button and value alike. Runs on the background executor.
 */
public final class DialogDismissRunnable implements Runnable
{
    public final FeralGameActivity activity;
    public final FeralCommonDialog dialog;
    public final int result;

    public DialogDismissRunnable(FeralGameActivity activity, FeralCommonDialog dialog, int result)
    {
        this.activity = activity;
        this.dialog = dialog;
        this.result = result;
    }

    @Override
    public void run()
    {
        DialogActionListener listener = dialog.actionListener;
        if (listener != null)
        {
            listener.onDialogAction(dialog, result, result, null);
        }
    }
}
