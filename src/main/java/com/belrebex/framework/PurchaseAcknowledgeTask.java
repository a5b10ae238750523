/*
 * Handles a billing result for one purchase token. It re-queries the purchase, processes it only
 * when it is confirmed, and on every path drops the token from the pending-acknowledged list and
 * fires the completion callback for callbackId.
 */
package com.belrebex.framework;

import com.android.billingclient.api.BillingResult;

import java.util.Collections;

public final class PurchaseAcknowledgeTask implements Runnable {
    public final FeralGoogleBillingServices billingServices;
    public final BillingResult result;
    public final String callbackId;
    public final String purchaseToken;
    public final FeralBillingClientAPI.Purchase purchase;

    public PurchaseAcknowledgeTask(FeralGoogleBillingServices billingServices, BillingResult result, String callbackId, String purchaseToken, FeralBillingClientAPI.Purchase purchase) {
        this.billingServices = billingServices;
        this.result = result;
        this.callbackId = callbackId;
        this.purchaseToken = purchaseToken;
        this.purchase = purchase;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BillingResult billingResult = this.result;
        // Reported unless the purchase is found purchased and acknowledged
        int resultCode = 8;
        String purchaseToken = this.purchaseToken;
        FeralGoogleBillingServices feralGoogleBillingServices = this.billingServices;
        if (billingResult.responseCode == 0) {
            this.purchase.getOrderId();
            FeralBillingClientAPI.Purchase queriedPurchase = feralGoogleBillingServices.queryPurchaseItem(purchaseToken);
            // Confirmed means the re-queried purchase exists, has state 1 and is acknowledged.
            // Result code 0 is reported only in that case, so a non-zero response code or any
            // other state reports 8.
            boolean confirmed = queriedPurchase != null && queriedPurchase.getPurchaseState() == 1 && queriedPurchase.isAcknowledged();
            if (confirmed) {
                // Only the freshly queried purchase is passed on, wrapped in a one-element list,
                // with the final flag false.
                feralGoogleBillingServices.processPurchaseItems(billingResult, Collections.singletonList(queriedPurchase), false);
            } else if (queriedPurchase != null) {
                feralGoogleBillingServices.getPurchaseSkuID(queriedPurchase);
                queriedPurchase.getPurchaseState();
                queriedPurchase.isAcknowledged();
            }
            if (confirmed) {
                resultCode = 0;
            }
        }
        // The token is removed on every path, a failed response included, before the callback
        // runs.
        feralGoogleBillingServices.mPendingAcknowledgedList.remove(purchaseToken);
        feralGoogleBillingServices.triggerPurchaseCompletedCallback(resultCode, this.callbackId);
    }
}
