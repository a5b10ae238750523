package com.belrebex.framework;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;

/**
 * Wraps the billing client: connects it, ends it, and queries the owned purchases as a blocking
 * call.
 */
public final class BillingConnectionController {
    public final BillingClient billingClient;

    public BillingConnectionController(BillingClient client) {
        billingClient = client;
    }

    public final PurchaseResult queryPurchases() {
        // Query parameters with product type "inapp".
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();

        final FeralBillingClientAPI clientAPI = new FeralBillingClientAPI(null, null);
        // A disconnected client answers with an empty list, so every path reaches
        // onQueryPurchasesResponse, possibly before this call returns.
        billingClient.queryPurchasesAsync(params, clientAPI);

        // Block until the purchases callback has set the result
        synchronized (clientAPI.mQueryPurchasesLock) {
            // Returns once the result is set, even when it came before the wait. An interrupt is
            // only logged and the wait restarts, so interrupting the calling thread does not
            // release it.
            while (true) {
                try {
                    while (clientAPI.mPurchaseResult == null) clientAPI.mQueryPurchasesLock.wait();
                    return clientAPI.mPurchaseResult;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void startConnection(FeralGoogleBillingServices listener) {
        // The client answers the listener once, with the setup result.
        billingClient.startConnection(listener);
    }

    /**
     * The client is closed; a new connection needs a new controller.
     */
    public final void endConnection() {
        billingClient.endConnection();
    }
}
