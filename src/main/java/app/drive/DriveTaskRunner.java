/*
 * Runs Drive work on a single-thread executor created for each runner, so the callables submitted
 * here run one at a time, in the order they were queued. submitTask queues a callable as a
 * StorageOperation. combineTasks wraps a list of tasks in a TaskGroup bound to the same executor.
 */
package app.drive;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.StorageOperation;
import com.belrebex.framework.TaskGroup;
import com.belrebex.framework.BackgroundRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DriveTaskRunner {
    public final FeralGameActivity activity;
    public final ExecutorService executor;

    public DriveTaskRunner(final FeralGameActivity activity) {
        this.activity = activity;
        // Because there is only one worker thread, a slow callable holds up every callable queued
        // after it on this runner.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns at once; the callable runs later on the shared executor. Each call wraps that same
     * executor in a new BackgroundRunner.
     */
    public final StorageOperation submitTask(final Callable callable) {
        final BackgroundRunner taskRunner = new BackgroundRunner(this.executor);
        final StorageOperation storageOperation = new StorageOperation(taskRunner.executor, callable, 0);
        taskRunner.executor.submit(storageOperation);
        return storageOperation;
    }

    public final TaskGroup combineTasks(final ArrayList list) {
        final BackgroundRunner taskRunner = new BackgroundRunner(this.executor);
        return new TaskGroup(taskRunner.executor, list);
    }
}
