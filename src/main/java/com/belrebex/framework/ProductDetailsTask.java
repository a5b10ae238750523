package com.belrebex.framework;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode 0 requests product details for every ID in productIds. Any other mode re-reads the owned
 * purchases instead.
 */
public final class ProductDetailsTask extends RetryableTask {
	public final FeralGoogleBillingServices services;
	public final int mode;
	public final List<String> productIds;

	public ProductDetailsTask(FeralGoogleBillingServices billingService, int mode, List<String> productIds) {
		this.mode = mode;
		this.services = billingService;
		this.productIds = productIds;
	}

	@Override
	public final boolean attempt() {
		switch (mode) {
			case 0: {
				FeralGoogleBillingServices billingService = services;
				List productIds = this.productIds;
				List productTypes = new ArrayList();
				productTypes.clear();
				// Only one type is listed, so the Math.min below clamps every index to entry 0.
				// With three IDs, indexes 0, 1 and 2 all get "inapp".
				productTypes.add("inapp");
				List productList = new ArrayList();
				for (int i = 0; i < productIds.size(); ++i) {
					// Lowercased as mProductIDs are, so the details land under the ids the lookups use.
					String productId = ((String) productIds.get(i)).toLowerCase();
					String productType = (String) productTypes.get(Math.min(i, productTypes.size() - 1));
					productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
				}
				// An empty productIds list ends here with an exception, before any request is
				// built.
				QueryProductDetailsParams request = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
				FeralBillingClientAPI billingClient = new FeralBillingClientAPI(billingService, null);
				BillingConnectionController wrapper = billingService.mBillingClient;
				BillingClient client = wrapper.billingClient;
				// A disconnected client still calls onProductDetailsResponse with an empty list, so
				// the listener always gets a reply.
				client.queryProductDetailsAsync(request, billingClient);
				// Mode 0 returns false on every path that does not throw.
				return false;
			}

			default: {
				FeralGoogleBillingServices billingService = services;
				PurchaseResult result = billingService.mBillingClient.queryPurchases();
				List purchases = result.purchases;
				BillingResult billingResult = result.result;
				int responseCode = billingResult.responseCode;
				// Purchases are forwarded on response code 0, an empty list too, so native code
				// hears that nothing is owned. A null list or any other code is dropped, and true
				// is still returned.
				if (responseCode == 0 && purchases != null) {
					billingService.processPurchaseItems(billingResult, purchases, true);
				}
				return true;
			}
		}
	}
}
