// Stand-in for com.android.billingclient.api.BillingClient (Play Billing library). There is no Play
// Store here and every answer is unpaid: the catalogue lists the ids asked for, nothing is owned, and a
// purchase flow ends at once with BILLING_UNAVAILABLE. Answers go to the listener on the calling
// thread, before the call returns.
// Only tests may set purchaseState (package-visible, from a helper of theirs in this package) to
// Purchase.PurchaseState.PURCHASED or PENDING: a flow then makes an owned purchase in that state, which
// queries, acknowledge and consume see, until a test clears owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, DEVELOPER_ERROR = 5, ITEM_NOT_OWNED = 8, SERVICE_DISCONNECTED = -1;

    /** 0: unpaid, the only state outside tests. */
    static volatile int purchaseState;
    /** What the flows made under a test setting: the store account's purchases, shared by every client. */
    static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    private static int next;

    public static final class Builder {
        public PurchasesUpdatedListener listener;
        /** Kept for the caller; nothing reads it. */
        public Object handler;

        public Builder(Context context) {
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private BillingResult disconnected() {
        return ready ? null : result(SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    public void startConnection(BillingClientStateListener l) {
        ready = true;
        l.onBillingSetupFinished(result(OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        BillingResult error = disconnected();
        if (error == null) {
            for (QueryProductDetailsParams.Product p : params.productList) list.add(new ProductDetails(p.productId, p.productType));
        }
        l.onProductDetailsResponse(error != null ? error : result(OK, ""), list);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        BillingResult error = disconnected();
        List<Purchase> list = new ArrayList<>();
        if (error == null) {
            synchronized (owned) {
                for (Purchase p : owned) if (params.productType.equals(p.productType)) list.add(p);
            }
        }
        l.onQueryPurchasesResponse(error != null ? error : result(OK, ""), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult error = disconnected();
        if (error != null) return error;
        int state = purchaseState;
        if (state == 0) return result(BILLING_UNAVAILABLE, "Google Play Store is not available.");
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        int n;
        synchronized (BillingClient.class) {
            n = ++next;
        }
        Purchase p = new Purchase(details.productId, details.productType, "purchase-token-" + n, "GPA.0000-" + n, state, params.obfuscatedAccountId);
        owned.add(p);
        listener.onPurchasesUpdated(result(OK, ""), Collections.singletonList(p));
        return result(OK, "");
    }

    private static Purchase find(String token) {
        synchronized (owned) {
            for (Purchase p : owned) if (p.purchaseToken.equals(token)) return p;
        }
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        BillingResult error = disconnected();
        Purchase p = find(params.purchaseToken);
        if (error == null && params.purchaseToken.isEmpty()) error = result(DEVELOPER_ERROR, "Invalid purchase token.");
        if (error == null && p == null) error = result(ITEM_NOT_OWNED, "Item is not owned by the user.");
        if (error == null && p.purchaseState != Purchase.PurchaseState.PURCHASED) error = result(DEVELOPER_ERROR, "Only a purchased item can be acknowledged.");
        if (error == null) p.acknowledged = true;
        l.onAcknowledgePurchaseResponse(error != null ? error : result(OK, ""));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        BillingResult error = disconnected();
        Purchase p = find(params.purchaseToken);
        if (error == null && (p == null || p.purchaseState != Purchase.PurchaseState.PURCHASED)) error = result(ITEM_NOT_OWNED, "Item is not owned by the user.");
        if (error == null) owned.remove(p);
        l.onConsumeResponse(error != null ? error : result(OK, ""), params.purchaseToken);
    }
}
