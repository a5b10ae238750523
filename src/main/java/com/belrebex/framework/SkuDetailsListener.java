package com.belrebex.framework;

import java.util.List;

/**
 * Callback for a details query: the result and the raw list that came with it.
 */
public interface SkuDetailsListener {
    void onSkuDetailsResponse(final a0.f billingResult, final List skuDetailsList);
}
