package com.android.billingclient.api;

/** The tests' switch of the billing stand-in: how a purchase flow ends, and the store's purchases. */
public final class BillingStandIn {
    private BillingStandIn() {
    }

    /** Unpaid again, nothing owned. */
    public static void reset() {
        BillingClient.purchaseState = 0;
        BillingClient.owned.clear();
    }

    /** A purchase flow makes an owned purchase in this state (Purchase.PurchaseState). */
    public static void pay(int purchaseState) {
        BillingClient.purchaseState = purchaseState;
    }

    /** The token of the purchase made last. */
    public static String lastToken() {
        return BillingClient.owned.get(BillingClient.owned.size() - 1).purchaseToken;
    }

    /** The store settles a pending purchase: it becomes purchased. */
    public static void settle(String token) {
        for (Purchase p : BillingClient.owned) {
            if (p.purchaseToken.equals(token)) p.purchaseState = Purchase.PurchaseState.PURCHASED;
        }
    }
}
