package com.belrebex.framework;

import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzb;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Mode 0 requests product details for every ID in mProductIDs. Any other mode re-reads the owned
 * purchases instead.
 */
public final class ProductDetailsTask extends RetryableTask {
	public final FeralGoogleBillingServices services;
	public final int mode;

	public ProductDetailsTask(FeralGoogleBillingServices billingService, int mode) {
		this.mode = mode;
		this.services = billingService;
	}

	@Override
	public final boolean attempt() {
		switch (mode) {
			case 0: {
				FeralGoogleBillingServices billingService = services;
				List productIds = billingService.mProductIDs;
				List productTypes = new ArrayList();
				productTypes.clear();
				// Only one type is listed, so the Math.min below clamps every index to entry 0.
				// With three IDs, indexes 0, 1 and 2 all get "inapp".
				productTypes.add("inapp");
				List productList = new ArrayList();
				for (int i = 0; i < productIds.size(); ++i) {
					B.c_2 builder = new B.c_2(4);
					String productId = (String) productIds.get(i);
					builder.b = productId;
					String productType = (String) productTypes.get(Math.min(i, productTypes.size() - 1));
					builder.c = productType;
					if ("first_party".equals(productType)) {
						throw new IllegalArgumentException(
								"Serialized doc id must be provided for first party products.");
					}
					if ((String) builder.b == null) {
						throw new IllegalArgumentException("Product id must be provided.");
					}
					if ((String) builder.c == null) {
						throw new IllegalArgumentException("Product type must be provided.");
					}
					productList.add(new a0.o_2(builder));
				}
				a0.n_2 builder = new a0.n_2();
				// An empty mProductIDs list ends here with an exception, before any request is
				// built.
				if (productList.isEmpty()) {
					throw new IllegalArgumentException("Product list cannot be empty.");
				}
				// Values of "play_pass_subs" are skipped. More than one other distinct value is
				// rejected.
				HashSet set = new HashSet();
				Iterator iterator = productList.iterator();
				while (iterator.hasNext()) {
					a0.o_2 product = (a0.o_2) iterator.next();
					if (!"play_pass_subs".equals(product.b)) {
						set.add(product.b);
					}
				}
				if (set.size() > 1) {
					throw new IllegalArgumentException("All products should be of the same product type.");
				}
				builder.a = zzai.zzj(productList);
				a0.n_2 request = new a0.n_2();
				request.a = builder.a;
				FeralBillingClientAPI billingClient = new FeralBillingClientAPI(billingService, null);
				BillingConnectionController wrapper = billingService.mBillingClient;
				a0.c_2 client = wrapper.billingClient;
				// Each early branch still calls onProductDetailsResponse with an empty list, so
				// the listener always gets a reply even when no query is scheduled.
				if (!client.x()) {
					a0.f disconnectedResult = a0.w_2.j;
					client.C(a0.u_2.a(2, 7, disconnectedResult));
					billingClient.onProductDetailsResponse(disconnectedResult, new ArrayList());
				}

				else if (!client.q) {
					String tag = "BillingClient";
					String message = "Querying product details is not supported.";
					zzb.zzk(tag, message);
					a0.f unsupportedResult = a0.w_2.o;
					client.C(a0.u_2.a(20, 7, unsupportedResult));
					billingClient.onProductDetailsResponse(unsupportedResult, new ArrayList());
				}

				else if (client.B(new a0.q_2(client, request, billingClient, 1), 30000L,
						new a0.p_2(client, billingClient, 1), client.y()) == null) {
					a0.f timeoutResult = client.A();
					client.C(a0.u_2.a(25, 7, timeoutResult));
					billingClient.onProductDetailsResponse(timeoutResult, new ArrayList<>());
				}
				// Mode 0 returns false on every path that does not throw.
				return false;
			}

			default: {
				FeralGoogleBillingServices billingService = services;
				PurchaseQueryResult result = billingService.mBillingClient.queryPurchases();
				List purchases = result.purchases;
				a0.f billingResult = result.result;
				int responseCode = billingResult.a;
				// Purchases are forwarded only on response code 0 with a non-empty list. A null
				// list or any other code is dropped, and true is still returned.
				if (responseCode == 0 && purchases != null && purchases.size() > 0) {
					billingService.processPurchaseItems(billingResult, purchases, true);
				}
				return true;
			}
		}
	}
}
