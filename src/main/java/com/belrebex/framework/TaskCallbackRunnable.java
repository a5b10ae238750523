/*
 * Wraps one listener call on a StorageTask as a Runnable, so it runs wherever the runnable is
 * posted. The task's exception or result is read only when run() executes, not when the runnable
 * is built.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Calls one listener of a finished StorageTask: kind 5 a failure listener, 6 a success listener, 7
 * a complete listener.
 */
public final class TaskCallbackRunnable implements Runnable
{
    public final StorageTask task;
    public final Object listener;
    public final int kind;

    public TaskCallbackRunnable(final StorageTask task, final Object listener, final int kind)
    {
        this.task = task;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        // Any kind other than 5 or 6 falls to the complete listener. The listener must be of the
        // type its kind casts to, or the cast throws ClassCastException.
        switch(kind)
        {
            case 5:
                ((OnFailureListener)listener).onFailure(task.exception);
                break;
            case 6:
                ((OnSuccessListener)listener).onSuccess(task.result);
                break;
            default:
                ((OnCompleteListener)listener).onComplete(task);
                break;
        }
    }
}
