/*
 * Holds what one acknowledgement needs so the billing client's reply can be passed on together
 * with its sku, product type and purchase.
 */
package com.belrebex.framework;

import com.android.billingclient.api.BillingResult;

public final class ConsumeCallback {
	public final ConsumeTask consumeTask;
	public final String sku;
	public final String productType;
	public final FeralBillingClientAPI.Purchase purchase;

	public ConsumeCallback(ConsumeTask consumeTask, String sku, String productType, FeralBillingClientAPI.Purchase purchase) {
		this.consumeTask = consumeTask;
		this.sku = sku;
		this.productType = productType;
		this.purchase = purchase;
	}

	public final void deliver(BillingResult billingResult) {
		// The reply is handed to mTaskRunner unchanged, failures included.
		consumeTask.services.mTaskRunner.execute(new PurchaseAcknowledgeTask(consumeTask.services, billingResult, sku, productType, purchase));
	}
}
