/*
 * Pairs a billing result with its purchases, each wrapped as FeralBillingClientAPI.Purchase. A
 * null list stays null, which keeps it distinct from an empty one.
 */
package com.belrebex.framework;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseResult {
    public final BillingResult result;
    public final ArrayList purchases;

    public PurchaseResult(BillingResult billingResult, List list) {
        result = billingResult;
        if (list == null)
            purchases = null;
        else {
            this.purchases = new ArrayList<>();

            // An exception while wrapping ends the loop silently, leaving only the entries added
            // before it.
            try {
                for (Purchase purchase : (List<Purchase>) list)
                    this.purchases.add(new FeralBillingClientAPI.Purchase(purchase));
            } catch (Exception ignored) {
            }
        }
    }
}
