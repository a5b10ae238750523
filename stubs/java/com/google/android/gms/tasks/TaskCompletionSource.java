// Stand-in for com.google.android.gms.tasks.TaskCompletionSource (play-services-tasks): a Task that is
// completed by hand. Listeners added before completion run on the completing thread, later ones at once
// (the Executor forms run through their executor).
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

public class TaskCompletionSource<TResult> {
    private final Impl<TResult> task = new Impl<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!task.finish(result, null, false)) throw new IllegalStateException("the task has finished already");
    }

    public void setException(Exception e) {
        if (!task.finish(null, e, false)) throw new IllegalStateException("the task has finished already");
    }

    static final class Impl<T> extends Task<T> {
        private boolean complete, canceled;
        private T result;
        private Exception exception;
        private ArrayList<Runnable> waiting = new ArrayList<>();

        boolean finish(T value, Exception e, boolean cancel) {
            ArrayList<Runnable> run;
            synchronized (this) {
                if (complete) return false;
                complete = true;
                result = value;
                exception = e;
                canceled = cancel;
                run = waiting;
                waiting = null;
            }
            for (Runnable r : run) r.run();
            return true;
        }

        /**
         * Listeners run on the thread that completes the task, or at once on the caller's thread
         * if it has already completed; the real Task runs the forms without an executor on the
         * main thread.
         */
        private Task<T> when(Runnable r) {
            synchronized (this) {
                if (!complete) {
                    waiting.add(r);
                    return this;
                }
            }
            r.run();
            return this;
        }

        @Override
        public <R> Task<R> continueWith(Continuation<T, R> continuation) {
            Impl<R> next = new Impl<>();
            // The continuation runs on the completing thread, not on the main thread as in the
            // real continueWith.
            when(() -> {
                try {
                    next.finish(continuation.then(this), null, false);
                } catch (Exception e) {
                    next.finish(null, e, false);
                }
            });
            return next;
        }

        @Override
        public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
            Impl<R> next = new Impl<>();
            when(() -> {
                try {
                    Task<R> inner = continuation.then(this);
                    if (inner == null) throw new NullPointerException("Continuation returned null");
                    inner.addOnCompleteListener(t -> next.finish(t.isSuccessful() ? t.getResult() : null, t.getException(), t.isCanceled()));
                } catch (Exception e) {
                    next.finish(null, e, false);
                }
            });
            return next;
        }

        @Override
        public Task<T> addOnCanceledListener(OnCanceledListener listener) {
            return when(() -> { if (canceled) listener.onCanceled(); });
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            return when(() -> listener.onComplete(this));
        }

        @Override
        public Task<T> addOnFailureListener(OnFailureListener listener) {
            return when(() -> { if (exception != null) listener.onFailure(exception); });
        }

        @Override
        public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
            return when(() -> executor.execute(() -> { if (exception != null) listener.onFailure(exception); }));
        }

        @Override
        public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
            // The activity is ignored here; the real Task removes the listener when that activity
            // stops.
            return addOnFailureListener(listener);
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            return when(() -> { if (isSuccessful()) listener.onSuccess(result); });
        }

        @Override
        public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
            return when(() -> executor.execute(() -> { if (isSuccessful()) listener.onSuccess(result); }));
        }

        @Override
        public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
            return addOnSuccessListener(listener);
        }

        @Override
        public synchronized Exception getException() {
            return exception;
        }

        @Override
        public synchronized T getResult() {
            if (!complete) throw new IllegalStateException("the task has not finished");
            if (canceled) throw new CancellationException("the task was cancelled");
            // A failure comes out wrapped in a plain RuntimeException, where the real Task throws
            // RuntimeExecutionException.
            if (exception != null) throw new RuntimeException(exception);
            return result;
        }

        @Override
        public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
            synchronized (this) {
                if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
            }
            return getResult();
        }

        @Override
        public synchronized boolean isCanceled() {
            return canceled;
        }

        @Override
        public synchronized boolean isComplete() {
            return complete;
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && !canceled && exception == null;
        }
    }
}
