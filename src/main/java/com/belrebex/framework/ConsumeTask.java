package com.belrebex.framework;

import android.text.TextUtils;

import com.google.android.gms.internal.play_billing.zzb;

/**
 * Consumes one purchase. Every outcome, failures included, reaches ConsumeCallback.deliver, and
 * attempt returns true unless the token is null.
 */
public final class ConsumeTask extends RetryableTask {
	public final FeralGoogleBillingServices services;
	public final FeralBillingClientAPI.Purchase purchase;
	public final String sku;
	public final String productType;

	public ConsumeTask(FeralGoogleBillingServices billingService, FeralBillingClientAPI.Purchase purchase, String sku, String productType) {
		this.services = billingService;
		this.purchase = purchase;
		this.sku = sku;
		this.productType = productType;
	}

	@Override
	public final boolean attempt() {
		FeralGoogleBillingServices billingService = services;
		FeralBillingClientAPI.Purchase purchase = this.purchase;
		FeralGoogleBillingServices billingServiceInstance = services;
		billingServiceInstance.getPurchaseSkuID(purchase);
		String orderId = purchase.getOrderId();
		String purchaseToken = purchase.getPurchaseToken();
		if (purchaseToken == null) {
			throw new IllegalArgumentException("Purchase token must be set");
		}

		a0.b_2 params = new a0.b_2(0);
		params.b = purchaseToken;
		ConsumeCallback callback = new ConsumeCallback(this, sku, productType, purchase);
		BillingConnectionController wrapper = billingService.mBillingClient;
		a0.c_2 client = wrapper.billingClient;
		if (!client.x()) {
			a0.f disconnectedResult = a0.w_2.j;
			client.C(a0.u_2.a(2, 3, disconnectedResult));
			callback.deliver(disconnectedResult);

		} else if (TextUtils.isEmpty(params.b)) {
			String tag = "BillingClient";
			String message = "Please provide a valid purchase token.";
			zzb.zzk(tag, message);
			a0.f emptyTokenResult = a0.w_2.g;
			client.C(a0.u_2.a(26, 3, emptyTokenResult));
			callback.deliver(emptyTokenResult);
		}

		else if (!client.m) {
			a0.f notSupportedResult = a0.w_2.b;
			client.C(a0.u_2.a(27, 3, notSupportedResult));
			callback.deliver(notSupportedResult);
		}

		else if (client.B(new a0.q_2(client, params, callback, 4), 30000L,
				new B.a_2(client, callback, 4), client.y()) == null) {
			a0.f timeoutResult = client.A();
			client.C(a0.u_2.a(25, 3, timeoutResult));
			callback.deliver(timeoutResult);
		}
		return true;
	}
}
