/*
 * Task chained after a source StorageTask, as built by continueWith (mode 0) and continueWithTask
 * (mode 1). It registers as the source's single dependent, so the source's completion calls
 * onTaskComplete, which queues run on the executor. Mode 0 completes with the continuation's
 * return value. Mode 1 takes a further StorageTask from the continuation, registers on it, and
 * copies its outcome when it finishes, so onTaskComplete is reached twice.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.ExecutorService;

public final class ContinuationTask extends StorageTask implements Runnable, TaskListener
{
    public final StorageTask source;
    public final Continuation continuation;
    public final int mode;

    public ContinuationTask(final ExecutorService executor, final StorageTask source, final Continuation continuation, final int mode)
    {
        super(executor);
        this.mode = mode;
        this.source = source;
        this.continuation = continuation;

        // Throws InvalidParameterException if the source already has a dependent; if the source is
        // already done, onTaskComplete runs here before the constructor returns.
        source.addDependent(this);
    }

    @Override
    public void onTaskComplete(StorageTask task)
    {
        switch(mode)
        {
            case 0:
                if(task == source)
                {
                    executor.submit(this);
                }
                break;

            default:
                if(task == source)
                {
                    executor.submit(this);
                }
                else
                {
                    // This second call comes from the task the continuation returned; its flags
                    // and result are copied, while an existing exception is kept if that task has
                    // none.
                    canceled = task.canceled;
                    if(task.exception != null) exception = task.exception;
                    result = task.result;
                    successful = task.isSuccessful();
                    complete();
                }
                break;
        }
    }

    @Override
    public void run()
    {
        switch(mode)
        {
            case 0:
                try
                {
                    // The continuation runs even when the source failed or was canceled, so it
                    // must check the source itself.
                    result = continuation.then(source);

                    successful = true;
                }
                catch(Exception e)
                {
                    e.printStackTrace();

                    successful = false;
                    exception = e;
                }
                finally
                {
                    complete();
                }
                break;

            default:
                Task task = null;

                try
                {
                    task = (Task)continuation.then(source);
                }
                catch(Exception e)
                {
                    e.printStackTrace();

                    exception = e;
                    task = null;
                }

                // If the continuation throws or returns anything but a StorageTask, this task
                // completes as failed, with what was thrown, and UnsupportedOperationException is
                // raised on the executor thread.
                if(task instanceof StorageTask)
                {
                    ((StorageTask)task).addDependent(this);
                }
                else
                {
                    successful = false;
                    complete();
                    throw new UnsupportedOperationException();
                }
                break;
        }
    }
}
