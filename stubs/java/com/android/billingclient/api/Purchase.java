// Stand-in for com.android.billingclient.api.Purchase (Play Billing library): a purchase the stand-in
// client made under a test setting.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    final String productId, productType, purchaseToken, orderId;
    /**
     * Taken from the clock when this stub object is made, where the library reads the time from
     * the purchase's JSON.
     */
    final long purchaseTime = System.currentTimeMillis();
    final AccountIdentifiers accountIdentifiers;
    volatile int purchaseState;
    volatile boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken, String orderId, int purchaseState, String obfuscatedAccountId) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
        accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
