package com.belrebex.framework;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Callback for a details query: the result and the details that came with it.
 */
public interface SkuDetailsListener {
    void onSkuDetailsResponse(final BillingResult billingResult, final List<FeralBillingClientAPI.SkuDetails> skuDetailsList);
}
