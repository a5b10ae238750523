/*
 * Callback receiving a billing result and a list of product details.
 */
package com.belrebex.framework;

import java.util.List;

import com.android.billingclient.api.BillingResult;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<FeralBillingClientAPI.SkuDetails> details);
}
