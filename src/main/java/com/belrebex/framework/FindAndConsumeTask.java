/*
 * Searches the owned purchases for one whose SKU matches ignoring case and, when a token was
 * given, whose token matches exactly, then consumes it. With no match native code is told of
 * failure at once and true is returned; otherwise consumption runs asynchronously and false is
 * returned.
 */
package com.belrebex.framework;

import app.drive.DriveSyncContinuation;

import com.android.billingclient.api.ConsumeParams;

import java.util.Iterator;

public final class FindAndConsumeTask extends RetryableTask {
	public final FeralGoogleBillingServices services;
	public final String sku;
	public final String purchaseToken;

	public FindAndConsumeTask(FeralGoogleBillingServices billingService, String sku, String purchaseToken) {
		this.services = billingService;
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	@Override
	public final boolean attempt() {
		Iterator iterator = services.mPurchasedList.iterator();
		String sku;
		String purchaseToken;

		while (true) {
			boolean hasNext = iterator.hasNext();
			sku = this.sku;
			if (!hasNext) {
				// The reset is needed because purchaseToken still holds the last inspected token;
				// after the loop, null means nothing matched.
				purchaseToken = null;
				break;
			}
			FeralBillingClientAPI.Purchase purchase = (FeralBillingClientAPI.Purchase) iterator.next();
			purchaseToken = purchase.getPurchaseToken();
			if (!services.getPurchaseSkuID(purchase).equalsIgnoreCase(sku)) {
				continue;
			}
			String requiredToken = this.purchaseToken;
			// A null required token accepts the first purchase with that SKU, so if that purchase
			// has no token the search stops and reports failure.
			if (requiredToken != null && !requiredToken.equals(purchaseToken)) {
				continue;
			}
			break;
		}

		if (purchaseToken == null) {
			FeralGoogleBillingServices.nativeConsumePurchaseCompleted(sku, null, false);
			return true;
		}

		ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
		DriveSyncContinuation continuation = new DriveSyncContinuation(this, sku, this);

		// Failures report through onConsumeResult with the token. Every path past the lookup
		// returns false. A consumed purchase is no longer owned, so it leaves mPurchasedList.
		services.mBillingClient.billingClient.consumeAsync(params, (result, token) -> {
			if (result.responseCode == 0) {
				services.mTaskRunner.execute(() -> services.mPurchasedList.removeIf(owned -> owned.getPurchaseToken().equals(token)));
			}
			continuation.onConsumeResult(result, token);
		});

		return false;
	}
}
