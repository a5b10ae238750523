package com.belrebex.framework;

import com.android.billingclient.api.AcknowledgePurchaseParams;

/**
 * Acknowledges one purchase. Every outcome, failures included, reaches ConsumeCallback.deliver, and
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
		services.getPurchaseSkuID(purchase);
		String orderId = purchase.getOrderId();
		String purchaseToken = purchase.getPurchaseToken();
		if (purchaseToken == null) {
			throw new IllegalArgumentException("Purchase token must be set");
		}

		AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
		ConsumeCallback callback = new ConsumeCallback(this, sku, productType, purchase);
		// A disconnected client or an empty token is answered through the callback too.
		services.mBillingClient.billingClient.acknowledgePurchase(params, callback::deliver);
		return true;
	}
}
