/*
 * attempt returns true on success; call sets done after a failed attempt and returns the outcome
 * as a Boolean.
 */
package com.belrebex.framework;

import java.util.concurrent.Callable;

public abstract class RetryableTask implements Callable {
    public boolean done = false;

    public abstract boolean attempt();

    @Override // java.util.concurrent.Callable
    public final Object call() {
        boolean attempt = attempt();
        this.done = !attempt;
        return Boolean.valueOf(attempt);
    }
}
