package com.belrebex.framework;

import app.drive.DriveSyncContinuation;

import java.util.Iterator;

/**
 * Consumes the purchase in mPurchasedList whose SKU matches and, when a token is given, whose
 * token matches too.
 */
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
		FeralGoogleBillingServices billingService = services;
		Iterator iterator = billingService.mPurchasedList.iterator();
		String sku;
		String purchaseToken;

		// purchaseToken is read before the match checks. Clearing it when the list runs out keeps
		// a non-matching last purchase from being consumed.
		while (true) {
			boolean hasNext = iterator.hasNext();
			sku = this.sku;
			if (!hasNext) {
				purchaseToken = null;
				break;
			}
			FeralBillingClientAPI.Purchase purchase = (FeralBillingClientAPI.Purchase) iterator.next();
			purchaseToken = purchase.getPurchaseToken();
			if (!billingService.getPurchaseSkuID(purchase).equals(sku)) {
				continue;
			}
			String requiredToken = this.purchaseToken;
			if (requiredToken != null && !requiredToken.equals(purchaseToken)) {
				continue;
			}
			break;
		}

		// When nothing matches, the native side is told the consume failed, and true is returned.
		if (purchaseToken == null) {
			FeralGoogleBillingServices.nativeConsumePurchaseCompleted(sku, null, false);
			return true;
		}

		a0.b_2 params = new a0.b_2(1);
		params.b = purchaseToken;
		BillingConnectionController wrapper = billingService.mBillingClient;
		DriveSyncContinuation continuation = new DriveSyncContinuation(this, sku, this);
		a0.c_2 client = wrapper.billingClient;

		// Failures report through onConsumeResult with the token. Every path past the lookup
		// returns false.
		if (!client.x()) {
			a0.f disconnectedResult = a0.w_2.j;
			client.C(a0.u_2.a(2, 4, disconnectedResult));
			continuation.onConsumeResult(disconnectedResult, params.b);
		}

		else if (client.B(new a0.q_2(client, params, continuation, 0), 30000L,
				new B.o_2(client, continuation, params), client.y()) == null) {
			a0.f timeoutResult = client.A();
			client.C(a0.u_2.a(25, 4, timeoutResult));
			continuation.onConsumeResult(timeoutResult, params.b);
		}

		return false;
	}
}
