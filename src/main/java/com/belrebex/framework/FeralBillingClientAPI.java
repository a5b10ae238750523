/*
 * Turns Google Play Billing library callbacks into wrapper objects. A product details response is
 * wrapped one SkuDetails per ProductDetails and handed to the listener given at construction. A
 * purchase query response is stored in mPurchaseResult under mQueryPurchasesLock and then signals
 * one thread waiting on that lock. Purchase and SkuDetails read straight from the library objects
 * they hold, and @Keep stops code shrinking from removing or renaming the marked members.
 */
package com.belrebex.framework;

import androidx.annotation.Keep;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.List;

@Keep
public class FeralBillingClientAPI implements
        PurchasesResponseListener, ProductDetailsResponseListener {
    private static final String LOG_TAG = "[BILLING_API] ";

    private final SkuDetailsListener mSkuDetailsResponseListener;

    PurchaseResult mPurchaseResult;
    // Guards mPurchaseResult
    final Object mQueryPurchasesLock = new Object();

    /**
     * The abstractBase argument is not used; construction goes through the private constructor,
     * which only stores the listener.
     */
    public FeralBillingClientAPI(SkuDetailsListener skuDetailsResponseListener, AbstractBase abstractBase) {
        this(skuDetailsResponseListener);
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // Process the result.
        ArrayList<SkuDetails> skuDetails = new ArrayList<>();
        // Order is kept, and the listener receives the same BillingResult it arrived with, so an
        // error result still comes with whatever list the library passed.
        for (ProductDetails details : productDetailsList) {
            skuDetails.add(new SkuDetails(details));
        }
        mSkuDetailsResponseListener.onSkuDetailsResponse(billingResult, skuDetails);
    }

    private FeralBillingClientAPI(SkuDetailsListener skuDetailsResponseListener) {
        mSkuDetailsResponseListener = skuDetailsResponseListener;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<com.android.billingclient.api.Purchase> purchasesList) {
        // Each response replaces the previous result. notify wakes only one thread waiting on this
        // lock, and because it runs inside the synchronized block, that thread can read the new
        // mPurchaseResult only after this block exits.
        synchronized (mQueryPurchasesLock) {
            mPurchaseResult = new PurchaseResult(result, purchasesList);
            mQueryPurchasesLock.notify();
        }
    }

    /**
     * A purchase as native code receives it; the getters read the library purchase.
     */
    public static class Purchase {
        public final com.android.billingclient.api.Purchase purchase;

        public Purchase(com.android.billingclient.api.Purchase purchase) {
            this.purchase = purchase;
        }

        @Keep
        public String getPurchaseToken() {
            return purchase.getPurchaseToken();
        }
        @Keep
        public List<String> getSkus() {
            return purchase.getProducts();
        }
        @Keep
        public int getPurchaseState() {
            return purchase.getPurchaseState();
        }
        @Keep
        public boolean isAcknowledged() {
            return purchase.isAcknowledged();
        }
        @Keep
        public long getPurchaseTime() {
            return purchase.getPurchaseTime();
        }
        @Keep
        public String getOrderId() {
            return purchase.getOrderId();
        }
        public AccountIdentifiers getAccountIdentifiers() {
            return purchase.getAccountIdentifiers();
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
            // Only "inapp" products read a price, from the one-time offer; any other type, such as
            // a subscription, gives an empty string.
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
            // Micros are millionths of the currency unit, so 1990000 means 1.99. An "inapp"
            // product without a one-time offer returns 0, while any other product type returns -1,
            // so callers can tell the two cases apart.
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
            // Follows the same rules as getPrice: an empty string unless the product is "inapp"
            // with a one-time offer.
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
