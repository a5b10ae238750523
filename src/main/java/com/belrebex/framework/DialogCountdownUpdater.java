/*
 * Pushes new text, long text, a seconds-to-start value and an auto-close button id into the common
 * dialog registered under dialogId. The dialog is looked up only when run() runs. If no dialog is
 * registered under that id by then, nothing happens.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;

public final class DialogCountdownUpdater implements Runnable
{
    public final int dialogId;
    public final String text;
    public final String longText;
    public final float secondsToStart;
    public final int autoCloseButtonId;

    public DialogCountdownUpdater(int dialogId_, String text_, String longText_, float secondsToStart_, int autoCloseButtonId_)
    {
        dialogId = dialogId_;
        text = text_;
        longText = longText_;
        secondsToStart = secondsToStart_;
        autoCloseButtonId = autoCloseButtonId_;
    }

    @Override
    public final void run()
    {
        FeralCommonDialog dialog =
            (FeralCommonDialog) CommonDialogFragment.getInstance(dialogId);
        if (dialog != null)
        {
            dialog.updateText(text, longText, secondsToStart, autoCloseButtonId);
        }
    }
}
