/*
 * Task that completes once every task in a list has completed, and merges their outcomes. It
 * succeeds only if all succeed, becomes canceled if any is canceled, and keeps the exception of
 * the last one to finish with one. An empty list instead queues a CanceledNotifier on the
 * executor.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.ExecutorService;

public final class TaskGroup extends StorageTask implements TaskListener
{
    public boolean          collecting;
    public final List<Task> pending;

    public TaskGroup(final ExecutorService executor, final List<Task> pending)
    {
        super(executor);

        successful = true;

        // The caller's list is used and shrunk in place, not copied.
        if(pending.size() > 0)
        {
            // Check that all the pending tasks are StorageTasks
            for(Task task : pending)
            {
                if(!(task instanceof StorageTask))
                {
                    throw new UnsupportedOperationException();
                }
            }

            // Keep the list unchanged while registering with its tasks
            collecting = true;

            this.pending = pending;

            for(Task task : pending)
            {
                ((StorageTask) task).addDependent(this);
            }

            // Tasks already finished call onTaskComplete during registration, while collecting is
            // set; their outcomes are merged there, but they are not removed from the list being
            // iterated.
            collecting = false;

            this.pending.removeIf(new TaskFilter(4));

            // If nothing is left, the group completes here in the constructor.
            if(this.pending.isEmpty())
            {
                complete();
            }
        }
        else
        {
            this.pending = null;
            executor.submit(new CanceledNotifier(this, 2));
        }
    }

    @Override
    public void onTaskComplete(final StorageTask task)
    {
        if(pending.contains(task))
        {
            if(!collecting)
            {
                pending.remove(task);
            }

            if(task.canceled)
            {
                canceled = true;
            }

            if(!task.isSuccessful())
            {
                successful = false;
            }

            if(task.exception != null)
            {
                exception = task.exception;
            }

            if(pending.isEmpty())
            {
                complete();
            }
        }
    }
}
