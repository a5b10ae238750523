/*
 * Timer task that, when fired, looks the purchase up again by its token. If the lookup finds
 * nothing or reports state 0, it closes the token as a pending purchase through the billing
 * services; any other state leaves it alone.
 */
package com.belrebex.framework;

import java.util.TimerTask;

public final class PendingPurchaseTimeoutTask extends TimerTask {
    public final PurchasesUpdateTask billingOwner;
    public final String purchaseToken;

    public PendingPurchaseTimeoutTask(PurchasesUpdateTask billingOwner, String purchaseToken) {
        this.billingOwner = billingOwner;
        this.purchaseToken = purchaseToken;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        PurchasesUpdateTask billingOwner = this.billingOwner;
        FeralGoogleBillingServices feralGoogleBillingServices = (FeralGoogleBillingServices) billingOwner.billingServices;
        String purchaseToken = this.purchaseToken;
        FeralBillingClientAPI.Purchase queryPurchaseItem = feralGoogleBillingServices.queryPurchaseItem(purchaseToken);
        if (queryPurchaseItem == null || queryPurchaseItem.getPurchaseState() == 0) {
            ((FeralGoogleBillingServices) billingOwner.billingServices).onPendingPurchasesClose(purchaseToken);
        }
    }
}
