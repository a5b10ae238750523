package com.belrebex.framework;

import androidx.annotation.Keep;

import com.android.billingclient.api.Purchase;

import licensing.BillingResult;
import licensing.ProductDetails;
import licensing.ProductDetailsResponseListener;
import licensing.PurchaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives product-details and purchase-query callbacks; product details are wrapped as SkuDetails
 * and passed on to the listener given at construction.
 */
@Keep
public class FeralBillingClientAPI implements
        PurchaseResult, ProductDetailsResponseListener {
    private static final String LOG_TAG = "[BILLING_API] ";

    private final SkuDetailsListener mSkuDetailsResponseListener;

    PurchaseQueryResult mPurchaseResult;
    // Guards mPurchaseResult
    final Object mQueryPurchasesLock = new Object();

    /**
     * The second argument is not stored; only the listener is kept.
     */
    public FeralBillingClientAPI(SkuDetailsListener skuDetailsResponseListener, AbstractBase abstractBase) {
        this(skuDetailsResponseListener);
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // Process the result.
        ArrayList<SkuDetails> ssDetails = new ArrayList<>();
        // A null list throws here; an empty list forwards an empty list.
        for (ProductDetails details : productDetailsList) {
            ssDetails.add(new SkuDetails(details));
        }
        mSkuDetailsResponseListener.onSkuDetailsResponse(billingResult, ssDetails);
    }

    private FeralBillingClientAPI(SkuDetailsListener skuDetailsResponseListener) {
        mSkuDetailsResponseListener = skuDetailsResponseListener;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchasesList) {
        // The result is written and notify() called inside the same monitor, so one thread waiting
        // on mQueryPurchasesLock wakes and sees the new mPurchaseResult.
        synchronized (mQueryPurchasesLock) {
            mPurchaseResult = new PurchaseQueryResult(result, purchasesList);
            mQueryPurchasesLock.notify();
        }
    }

    public static class SkuDetails {
        public final ProductDetails productDetails;

        public SkuDetails(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        @Keep
        public String getDescription() {
            return productDetails.description;
        }
        @Keep
        public String getPrice() {
            // Only "inapp" products with a one-time offer give a price; every other case gives an
            // empty string.
            return switch (productDetails.productType) {
                case "inapp" -> 
                        productDetails.getOneTimeOfferDetails() != null ? 
                                productDetails.getOneTimeOfferDetails().formattedPrice
                                : "";
                default -> "";
            };
        }
        @Keep
        public long getPriceAmountMicros() {
            // 0 means an "inapp" product without a one-time offer; -1 means any other product
            // type.
            return switch (productDetails.productType) {
                case "inapp" -> 
                        productDetails.getOneTimeOfferDetails() != null ? 
                                productDetails.getOneTimeOfferDetails().priceAmountMicros
                                : 0;
                default -> -1;
            };
        }
        @Keep
        public String getPriceCurrencyCode() {
            return switch (productDetails.productType) {
                case "inapp" -> 
                        productDetails.getOneTimeOfferDetails() != null ? 
                                productDetails.getOneTimeOfferDetails().priceCurrencyCode
                                : "";
                default -> "";
            };
        }
        @Keep
        public String getSku() {
            return productDetails.productId;
        }
        @Keep
        public String getTitle() {
            return productDetails.title;
        }
    }
}
