/*
 * Defers one of four calls, packing its arguments into three untyped slots; kind decides how
 * firstArg, secondArg and thirdArg are cast. Kind 0 looks up an emoji font provider, hands it the
 * executor and starts loading with a FontCallback. Kinds 1 and 2 forward to the static helpers
 * EnhancedIntentService.a and Processor.c, and every other kind to WorkerUpdater.b.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.work.WorkRequest;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkerUpdater;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.messaging.EnhancedIntentService;

import java.util.concurrent.ThreadPoolExecutor;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public TaskRunnable(Object first, int kind, Object second, Object third) {
        this.kind = kind;
        this.firstArg = first;
        this.secondArg = second;
        this.thirdArg = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 expects a ContentWrapper, an ActivityHolder callback and a
                // ThreadPoolExecutor, in that order.
                ContentWrapper wrapper = (ContentWrapper) this.firstArg;
                ActivityHolder callback = (ActivityHolder) this.secondArg;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.thirdArg;

                try {
                    FontResult fontResult = FontProvider.lookup((Context) wrapper.context);
                    if (fontResult == null) {
                        // A missing provider is thrown into the catch below, so it is reported the
                        // same way as any load failure.
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    } else {
                        FontState state = (FontState) fontResult.loader;

                        // The executor is stored under state.lock before load is called.
                        synchronized (state.lock) {
                            state.executor = executor;
                        }

                        fontResult.loader.load(new FontCallback(callback, executor));
                    }
                } catch (Throwable e) {
                    // On any failure the callback is told and the executor is shut down. On
                    // success the executor keeps running and is passed to FontCallback.
                    callback.onFailed(e);
                    executor.shutdown();
                }

                return;
            case 1:
                EnhancedIntentService.a((EnhancedIntentService) this.firstArg, (Intent) this.secondArg, (TaskCompletionSource) this.thirdArg);
                return;
            case 2:
                Processor.c((Processor) this.firstArg, (ListenableFuture) this.secondArg, (WorkerWrapper) this.thirdArg);
                return;
            default:
                // Any kind other than 0, 1 or 2 lands here, so the arguments must fit these casts
                // or a ClassCastException follows.
                WorkerUpdater.b((SettableFuture) this.firstArg, (WorkManagerImpl) this.secondArg, (WorkRequest) this.thirdArg);
        }

    }
}
