package com.belrebex.framework;

import android.text.TextUtils;

import com.google.android.gms.internal.play_billing.zzbj;
import com.google.android.gms.internal.play_billing.zzbw;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.BillingClientProxy;
import unnamed.BillingRequest;
import unnamed.BillingResponse;
import unnamed.DriveSettings;
import unnamed.Failures;
import unnamed.ProductDetailsEntry;
import unnamed.ProductInfo;
import unnamed.PurchaseFlowParams;
import unnamed.UpdateParams;

public final class PurchaseFlowTask extends BillingRequest {
    public final FeralGoogleBillingServices billingServices;
    public final String sku;

    public PurchaseFlowTask(FeralGoogleBillingServices billingServices, String sku) {
        this.billingServices = billingServices;
        this.sku = sku;
    }

    @Override
    public final boolean execute() {
        FeralGoogleBillingServices billingServices = this.billingServices;
        String sku = this.sku;

        boolean ret = true;

        if (!FeralGoogleBillingServices.isWaitingPlayServices(billingServices)) {
            FeralGoogleBillingServices.getProductDetails(billingServices).isEmpty();
            // Product details are looked up by SKU in the cache held by the billing services, so
            // they must have been fetched before a purchase is requested.
            FeralBillingClientAPI.SkuDetails details = (FeralBillingClientAPI.SkuDetails) FeralGoogleBillingServices.getProductDetails(billingServices).get(sku);
            if (details != null) {
                // The current SKU and request are stored before the launch, so they are in place
                // when a later purchase response arrives.
                FeralGoogleBillingServices.setCurrentPurchaseSKU(billingServices, details.getSku());
                FeralGoogleBillingServices.setCurrentPurchaseRequest(billingServices, this);
                FeralGoogleBillingServices.callShowProgressBar(billingServices, 0, null);
                DriveSettings paramsBuilder = new DriveSettings(0);
                ProductInfo productDetails = details.productDetails;
                paramsBuilder.productDetails = productDetails;
                // An offer token is attached only when the product has offer details and their
                // token is not null.
                if (productDetails.getOfferDetails() != null) {
                    productDetails.getOfferDetails().getClass();
                    String offerToken = productDetails.getOfferDetails().offerToken;
                    if (offerToken != null) {
                        paramsBuilder.offerToken = offerToken;
                    }
                }

                zzbj.zzc((ProductInfo) paramsBuilder.productDetails, "ProductDetails is required for constructing ProductDetailsParams.");
                List productDetails1 = Collections.singletonList(new ProductDetailsEntry(paramsBuilder));
                ArrayList products = new ArrayList(productDetails1);
                String obfuscatedAccountId = FeralGoogleBillingServices.getObfuscatedAccountID(billingServices);
                boolean isEmpty = products.isEmpty();
                if (!isEmpty) {
                    Iterator iterator = products.iterator();

                    while (iterator.hasNext()) {
                        ProductDetailsEntry product = (ProductDetailsEntry) iterator.next();
                        if (product == null) {
                            Failures.warn("ProductDetailsParams cannot be null.");
                            return false;
                        }
                    }

                    PurchaseFlowParams requestParams = new PurchaseFlowParams();
                    // The package-name flag is set only when the first product's JSON carries a
                    // non-empty packageName field.
                    boolean containsNonPlayProducts = !isEmpty && !((ProductDetailsEntry) products.get(0)).productDetails.json.optString("packageName").isEmpty();
                    requestParams.hasPackageName = containsNonPlayProducts;
                    requestParams.obfuscatedAccountId = obfuscatedAccountId;
                    boolean containsSubscriptionProduct = false;
                    boolean isEmptyOldSkuPurchaseToken = TextUtils.isEmpty(null);
                    boolean isEmptyOldSkuOriginalTransactionId = TextUtils.isEmpty(null);
                    if (!isEmptyOldSkuPurchaseToken || !isEmptyOldSkuOriginalTransactionId) {
                        containsSubscriptionProduct = true;
                    }

                    boolean containsOldSkuPurchaseTokenProvided = !TextUtils.isEmpty(null);
                    if (containsSubscriptionProduct && containsOldSkuPurchaseTokenProvided) {
                        Failures.warn("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                        return false;
                    }

                    requestParams.updateParams = new UpdateParams(22, false);
                    requestParams.extraParams = new ArrayList();
                    requestParams.productDetailsParams = zzbw.zzj(products);
                    BillingClientProxy billingClient = FeralGoogleBillingServices.getBillingClient(billingServices);
                    FeralGameActivity activity = FeralGoogleBillingServices.getActivity(billingServices);
                    billingClient.getClass();
                    // The flow is launched against the activity taken from the billing services,
                    // which runs the purchase UI.
                    BillingResponse result = billingClient.delegate.launchBillingFlow(activity, requestParams);
                    int responseCode = result.responseCode;
                    FeralGoogleBillingServices.callGetBillingResultDebugMsg(billingServices, result);
                    // A zero response code makes the task return false and fire no callback here.
                    // Any other code is mapped to a purchase result and reported at once, and the
                    // task then returns true.
                    if (responseCode == 0) {
                        ret = false;
                    }

                    if (ret) {
                        int purchaseResult = FeralGoogleBillingServices.callGetResultFromBillingResponse(billingServices, responseCode);
                        FeralGoogleBillingServices.callTriggerPurchaseCompletedCallback(billingServices, purchaseResult, sku);
                    }

                    return ret;
                }

                Failures.warn("Details of the products must be provided.");
                return false;
            }

            // Result 1 is reported when the SKU has no cached details. The task returns true
            // without launching anything.
            FeralGoogleBillingServices.callTriggerPurchaseCompletedCallback(billingServices, 1, sku);
            return true;
        } else {
            // The connection is retried only when Play services are not marked offline, and result
            // 2 is reported either way.
            if (!FeralGoogleBillingServices.isPlayServicesOffline(billingServices)) {
                FeralGoogleBillingServices.getGooglePlayServices(billingServices).retryConnection();
            }

            FeralGoogleBillingServices.callTriggerPurchaseCompletedCallback(billingServices, 2, sku);
            return ret;
        }
    }
}
