package com.belrebex.framework;

import com.google.android.gms.tasks.OnCanceledListener;

/**
 * Kind 1 tells a cancel listener that its task was canceled. Kind 2 completes a TaskGroup that was
 * given no tasks, so an empty group ends too.
 */
public final class CanceledNotifier implements Runnable
{
    public final Object target;
    public final int kind;

    public CanceledNotifier(final Object target, final int kind)
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        switch(kind)
        {
            case 1:
                ((OnCanceledListener)target).onCanceled();
                break;
            default:
                ((TaskGroup)target).complete();
                break;
        }
    }
}
