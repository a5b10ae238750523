/*
 * Posted by BaseDialogFragment 500 ms after system bars reappear. It re-applies immersive mode on
 * the dialog's cached window and clears hideScheduled, so another run can be posted. Kind 0
 * assumes an attached activity; other kinds do nothing once it is gone, which leaves hideScheduled
 * true until the next onStart.
 */
package com.belrebex.framework.fragments;

import com.belrebex.framework.FeralGameActivity;

public final class DelayedWindowRunnable implements Runnable
{
    public final int kind;
    public final BaseDialogFragment dialog;

    public DelayedWindowRunnable(BaseDialogFragment dialog, int kind)
    {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        switch (kind)
        {
            case 0:
            {
                ((FeralGameActivity) dialog.getActivity()).applyImmersiveMode(dialog.window);
                dialog.hideScheduled = false;
                break;
            }
            default:
            {
                if (dialog.getActivity() != null)
                {
                    ((FeralGameActivity) dialog.getActivity()).applyImmersiveMode(dialog.window);
                    dialog.hideScheduled = false;
                }
                break;
            }
        }
    }
}
