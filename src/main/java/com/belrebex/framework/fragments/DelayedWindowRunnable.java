package com.belrebex.framework.fragments;

import com.belrebex.framework.FeralGameActivity;

/**
 * Posted after the system bars appear to reapply immersive mode. It clears hideScheduled so the
 * next change can schedule again.
 */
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
                final BaseDialogFragment d = dialog;
                ((FeralGameActivity) d.getActivity()).applyImmersiveMode(d.window);
                d.hideScheduled = false;
                break;
            }
            // Kind 1 and any other value check the activity first. A dialog detached during the
            // delay is skipped and hideScheduled stays set.
            default:
            {
                final BaseDialogFragment d = dialog;
                if (d.getActivity() != null)
                {
                    ((FeralGameActivity) d.getActivity()).applyImmersiveMode(d.window);
                    d.hideScheduled = false;
                }
                break;
            }
        }
    }
}
