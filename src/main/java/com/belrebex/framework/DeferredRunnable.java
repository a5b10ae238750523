/*
 * Holds a task together with a runOnDismiss flag, and has no behaviour of its own.
 */
package com.belrebex.framework;

public final class DeferredRunnable
{
	public final Runnable task;
	public final boolean runOnDismiss;

	public DeferredRunnable(boolean runOnDismiss, Runnable runnable)
	{
		this.task = runnable;
		this.runOnDismiss = runOnDismiss;
	}
}
