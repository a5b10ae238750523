package com.belrebex.framework;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.Iterator;

/**
 * Polls, on the runner thread, the purchases still pending when their flow was closed. One found
 * purchased goes to processPurchaseItems as a restore, one no longer found is dropped, and the poll
 * stops once none is left. kind is the caller's selector (4: this poll).
 */
public final class PendingPurchasesPoller implements Runnable {
	public final FeralGoogleBillingServices billingServices;
	public final int kind;

	public PendingPurchasesPoller(FeralGoogleBillingServices billingServices, int kind) {
		this.billingServices = billingServices;
		this.kind = kind;
	}

	@Override
	public void run() {
		FeralGoogleBillingServices services = billingServices;
		// Without a client the purchases are checked on a later round.
		if (services.mBillingClient == null) {
			return;
		}

		Iterator<FeralBillingClientAPI.Purchase> iterator = services.mBgPendingPurchasesList.iterator();
		while (iterator.hasNext()) {
			FeralBillingClientAPI.Purchase current = services.queryPurchaseItem(iterator.next().getPurchaseToken());
			if (current == null) {
				iterator.remove();
			} else if (current.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				services.processPurchaseItems(new BillingResult(0, ""), Collections.singletonList(current), true);
				iterator.remove();
			}
		}

		if (services.mBgPendingPurchasesList.isEmpty() && services.mBgPendingPurchasesTask != null) {
			services.mBgPendingPurchasesTask.cancel(false);
			services.mBgPendingPurchasesTask = null;
		}
	}
}
