/*
 * Runs jobs on an executor and wraps each execute call in a StorageOperation that can be observed
 * as a Task. A null executor at construction selects one process-wide single-thread executor,
 * created on first need and then reused, so jobs from all such runners run one at a time in
 * submission order.
 */
package com.belrebex.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class BackgroundRunner
{
    /**
     * Shared by every runner built with a null executor.
     */
    public static ExecutorService sharedExecutor;

    public final ExecutorService executor;

    public BackgroundRunner(final ExecutorService executor)
    {
        if(executor != null)
        {
            this.executor = executor;
        }
        else
        {
            if(BackgroundRunner.sharedExecutor == null)
            {
                BackgroundRunner.sharedExecutor = Executors.newSingleThreadExecutor();
            }

            this.executor = BackgroundRunner.sharedExecutor;
        }
    }

    public final StorageOperation execute(Runnable runnable)
    {
        // Mode 1 makes the operation run the Runnable and report a null result; the returned
        // operation completes after the job has run.
        final StorageOperation op = new StorageOperation(executor, runnable, 1);

        executor.submit(op);

        return op;
    }

    /**
     * Needs a scheduled executor. A period of 0 runs the job once after the delay; a positive one
     * repeats it at that fixed rate.
     */
    public final ScheduledFuture<?> schedule(Runnable runnable, long delay, long period, TimeUnit unit)
    {
        final ScheduledExecutorService scheduler = (ScheduledExecutorService) this.executor;
        return period > 0 ? scheduler.scheduleAtFixedRate(runnable, delay, period, unit) : scheduler.schedule(runnable, delay, unit);
    }
}
