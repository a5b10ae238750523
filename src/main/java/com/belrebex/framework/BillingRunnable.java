/*
 * Runs one billing action picked by an int code through a static helper: 0 hides the progress bar,
 * 1 disconnects, and any other value connects the billing client.
 */
package com.belrebex.framework;

public final class BillingRunnable implements Runnable
{
	public final int actionType;
	public final FeralGoogleBillingServices services;

	public BillingRunnable(FeralGoogleBillingServices services, int actionType)
	{
		super();

		this.actionType = actionType;
		this.services = services;
	}

	@Override
	public final void run()
	{
		switch (actionType)
		{
			case 0:
				FeralGoogleBillingServices.invokeHideProgressBar(services);
				return;
			case 1:
				FeralGoogleBillingServices.invokeDisconnect(services);
				return;
			// Every code other than 0 and 1 lands here, including negative ones.
			default:
				FeralGoogleBillingServices.invokeConnectBillingClient(services);
				return;
		}
	}
}
