/*
 * Task that runs one job on the runner's executor and then completes itself with the outcome. Mode
 * 0 calls target as a Callable and keeps its value as the result; any other mode runs it as a
 * Runnable with a null result. Exceptions are logged and stored, and complete() runs from finally,
 * so listeners hear back either way.
 */
package com.belrebex.framework;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public final class StorageOperation extends StorageTask implements Runnable
{
    /**
     * Must be a Callable for mode 0 and a Runnable otherwise; a wrong type fails the cast inside
     * run and is caught like any other failure.
     */
    public final Object target;
    public final int   mode;

    public StorageOperation(final ExecutorService executor, final Object target, final int mode)
    {
        super(executor);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run()
    {
        switch(mode)
        {
            case 0:
                try
                {
                    result = ((Callable) target).call();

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
                try
                {
                    ((Runnable)target).run();

                    result = null;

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
        }
    }
}
