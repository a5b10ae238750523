/*
 * Minimal Play Services Task whose subclasses fill in result, success and exception and then call
 * complete(), which settles the task once and notifies listeners. Listeners added before
 * completion are called by complete() on the completing thread under the task's lock. Listeners
 * added afterwards are submitted to the executor, if their case applies. A task has at most one
 * dependent StorageTask, used to chain continuations and groups; it is told of completion after
 * the listeners and is then dropped.
 */
package com.belrebex.framework;

import android.app.Activity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public abstract class StorageTask extends Task
{
    /**
     * Guards the listener lists, the done flag and the dependent, so a listener cannot be added
     * between complete() settling the task and notifying.
     */
    public final Object lock;
    public final ExecutorService executor;

    /**
     * Set only by complete(); once it is true, a further complete() call does nothing.
     */
    public boolean done;
    public boolean canceled;
    /**
     * Set by subclasses before complete(), which clears it if the task was canceled or has an
     * exception.
     */
    public boolean successful;
    public Exception exception;

    public Object result;

    /**
     * At most one; addDependent throws if a second is registered before the first has been told.
     */
    public StorageTask dependent;

    public ArrayList completeListeners;
    public ArrayList successListeners;
    public ArrayList failureListeners;
    public ArrayList canceledListeners;

    public StorageTask(final ExecutorService executor)
    {
        this.executor = executor;
        done = false;
        canceled = false;
        successful = false;
        exception = null;
        result = null;
        lock = new Object();
    }

    @Override
    public final Task continueWith(Continuation continuation)
    {
        // The continuation's return value becomes the new task's result.
        return new ContinuationTask(this.executor, this, continuation, 0);
    }

    @Override
    public final Task continueWithTask(Continuation continuation)
    {
        // The continuation must return a StorageTask; that task's outcome becomes the new task's
        // outcome.
        return new ContinuationTask(this.executor, this, continuation, 1);
    }

    @Override
    public final Task addOnCanceledListener(OnCanceledListener listener)
    {
        synchronized(lock)
        {
            if(canceledListeners == null)
            {
                canceledListeners = new ArrayList(1);
            }

            canceledListeners.add(listener);

            if(done && canceled)
            {
                // Also run at once on the executor when the task already finished canceled; the
                // listener stays in the list, but complete() will not run again.
                executor.submit(new CanceledNotifier(listener, 1));
            }
        }

        return this;
    }

    @Override
    public final Task addOnCompleteListener(OnCompleteListener listener)
    {
        synchronized(lock)
        {
            if(completeListeners == null)
            {
                completeListeners = new ArrayList(1);
            }

            completeListeners.add(listener);

            if(done)
            {
                executor.submit(new TaskCallbackRunnable(this, listener, 7));
            }
        }

        return this;
    }

    @Override
    public final Task addOnFailureListener(OnFailureListener listener)
    {
        synchronized(lock)
        {
            if(failureListeners == null)
            {
                failureListeners = new ArrayList(1);
            }

            failureListeners.add(listener);

            if(done && !successful)
            {
                executor.submit(new TaskCallbackRunnable(this, listener, 5));
            }
        }

        return this;
    }

    @Override
    public final Task addOnFailureListener(Executor executor, OnFailureListener listener)
    {
        // The executor or activity argument is ignored, and the listener is handled as by the
        // single-argument form.
        return this.addOnFailureListener(listener);
    }

    @Override
    public final Task addOnFailureListener(Activity activity, OnFailureListener listener)
    {
        return this.addOnFailureListener(listener);
    }

    @Override
    public final Task addOnSuccessListener(Executor executor, OnSuccessListener listener)
    {
        return this.addOnSuccessListener(listener);
    }

    @Override
    public final Task addOnSuccessListener(Activity activity, OnSuccessListener listener)
    {
        return this.addOnSuccessListener(listener);
    }

    @Override
    public final Task addOnSuccessListener(OnSuccessListener listener)
    {
        synchronized(lock)
        {
            if(successListeners == null)
            {
                successListeners = new ArrayList(1);
            }

            successListeners.add(listener);

            if(done && successful)
            {
                executor.submit(new TaskCallbackRunnable(this, listener, 6));
            }
        }

        return this;
    }

    @Override
    public final Exception getException()
    {
        return exception;
    }

    @Override
    public final Object getResult()
    {
        return result;
    }

    @Override
    public final Object getResult(Class exceptionType)
    {
        // Returns result without checking exceptionType or rethrowing a stored exception.
        return result;
    }

    @Override
    public final boolean isCanceled()
    {
        return canceled;
    }

    @Override
    public final boolean isComplete()
    {
        return done;
    }

    @Override
    public final boolean isSuccessful()
    {
        // successful is already cleared on cancel or exception at completion; checking done and
        // canceled keeps this false before completion.
        return done && !canceled && successful;
    }

    public final void complete()
    {
        synchronized(lock)
        {
            if(!done)
            {
                // For example, a task marked successful and then canceled ends with successful
                // false, and both its canceled listeners and its failure listeners run.
                successful &= !canceled && exception == null;
                done = true;

                if(canceled)
                {
                    if(canceledListeners != null)
                    {
                        for(final Object listener : canceledListeners)
                        {
                            ((OnCanceledListener)listener).onCanceled();
                        }
                    }
                }

                if(successful)
                {
                    if(successListeners != null)
                    {
                        for(final Object listener : successListeners)
                        {
                            ((OnSuccessListener)listener).onSuccess(result);
                        }
                    }
                }
                else
                {
                    if(exception == null)
                    {
                        // Failure listeners get a non-null exception, a plain Exception when none
                        // was recorded.
                        exception = new Exception();
                    }

                    if(failureListeners != null)
                    {
                        for(final Object listener : failureListeners)
                        {
                            ((OnFailureListener)listener).onFailure(exception);
                        }
                    }
                }

                if(completeListeners != null)
                {
                    for(final Object listener : completeListeners)
                    {
                        ((OnCompleteListener)listener).onComplete(this);
                    }
                }

                // The dependent is notified after every listener, so a continuation sees a fully
                // settled task.
                if(dependent != null)
                {
                    ((TaskListener)dependent).onTaskComplete(this);
                    dependent = null;
                }
            }
        }
    }

    public final void addDependent(final TaskListener listener)
    {
        synchronized(lock)
        {
            if(dependent != null)
            {
                throw new InvalidParameterException();
            }

            // Only a StorageTask is accepted; any other TaskListener fails this cast with
            // ClassCastException.
            dependent = (StorageTask)listener;

            // If this task is already done, the dependent is called at once on this thread while
            // this lock is held, and is then dropped, as complete() drops it.
            if(done)
            {
                listener.onTaskComplete(this);
                dependent = null;
            }
        }
    }
}
