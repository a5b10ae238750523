/*
 * Callback receiving a billing result and a list of product details.
 */
package com.belrebex.framework;

import java.util.List;

import unnamed.BillingResponse;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResponse result, List details);
}
