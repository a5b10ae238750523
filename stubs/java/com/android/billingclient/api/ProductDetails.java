// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing library): the stand-in
// catalogue's entry for an id asked for; its title is the id and a one-time product costs 0.99 USD.
package com.android.billingclient.api;

public final class ProductDetails {
    public final String productId;
    public final String productType;
    public final String title;
    public final String description;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        title = productId;
        description = "";
        offer = "inapp".equals(productType) ? new OneTimePurchaseOfferDetails("offer-" + productId) : null;
    }

    /** Null unless the product is a one-time ("inapp") product. */
    public OneTimePurchaseOfferDetails getOneTimeOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        public final String formattedPrice = "$0.99";
        public final long priceAmountMicros = 990000;
        public final String priceCurrencyCode = "USD";
        public final String offerToken;

        OneTimePurchaseOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }
    }
}
