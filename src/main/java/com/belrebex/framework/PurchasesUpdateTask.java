package com.belrebex.framework;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Handles the end of a purchase flow on the runner thread. Purchased items go to
 * processPurchaseItems (acknowledged ones to native code, the others to native verification) and
 * end the flow. A pending item keeps the flow open: the progress dialog gets a close button and a
 * timer checks the purchase every second, both ending in onPendingPurchasesClose. Any other answer
 * reports its result and ends the flow.
 */
public final class PurchasesUpdateTask implements Runnable {
	public final FeralGoogleBillingServices billingServices;
	public final BillingResult billingResult;
	public final List<Purchase> purchaseList;

	public PurchasesUpdateTask(FeralGoogleBillingServices billingServices, BillingResult billingResult, List<Purchase> purchaseList) {
		this.billingServices = billingServices;
		this.billingResult = billingResult;
		this.purchaseList = purchaseList;
	}

	@Override
	public void run() {
		final FeralGoogleBillingServices services = billingServices;
		synchronized (services.mPurchaseUpdateMutex) {
			List<FeralBillingClientAPI.Purchase> purchased = new ArrayList<>();
			String pendingToken = null;
			boolean verifying = false;

			if (billingResult.responseCode == 0 && purchaseList != null) {
				for (Purchase item : purchaseList) {
					FeralBillingClientAPI.Purchase purchase = new FeralBillingClientAPI.Purchase(item);
					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						purchased.add(purchase);
						verifying |= !purchase.isAcknowledged();
					} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
						pendingToken = purchase.getPurchaseToken();
					}
				}
			}

			if (!purchased.isEmpty()) {
				services.processPurchaseItems(billingResult, purchased, false);
			}

			// An update with no flow in progress has nothing more to end.
			if (services.mCurrentPurchaseRequest == null) {
				return;
			}

			if (purchased.isEmpty() && pendingToken != null) {
				final String token = pendingToken;
				// The flow's dialog has no close button, so it is replaced by one that has.
				services.hideProgressBar();
				services.showProgressBar(0, (dialog, actionId, value, args) -> {
					services.onPendingPurchasesClose(token);
					return false;
				});
				if (services.mCurrentPurchaseTimer != null) {
					services.mCurrentPurchaseTimer.cancel();
				}
				services.mCurrentPurchaseTimer = new Timer();
				services.mCurrentPurchaseTimer.schedule(new PendingPurchaseTimeoutTask(this, token), FeralGoogleBillingServices.PENDING_TIMER_REPEAT_MILLISECOND, FeralGoogleBillingServices.PENDING_TIMER_REPEAT_MILLISECOND);
				return;
			}

			// A purchase waiting for native verification is reported when it is acknowledged.
			if (purchased.isEmpty()) {
				int code = billingResult.responseCode;
				services.triggerPurchaseCompletedCallback(code != 0 ? services.getResultFromBillingResponse(code) : 10, services.mCurrentPurchaseSKU);
			} else if (!verifying) {
				services.triggerPurchaseCompletedCallback(0, services.mCurrentPurchaseSKU);
			}

			services.removePendingRequest(400, services.mCurrentPurchaseRequest);
			services.mCurrentPurchaseRequest = null;
			services.mCurrentPurchaseSKU = null;
			services.executePendingRequest();
		}
	}
}
