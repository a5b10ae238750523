package com.belrebex.framework;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PurchaseFlowTask extends RetryableTask {
    public final FeralGoogleBillingServices billingServices;
    public final String sku;

    public PurchaseFlowTask(FeralGoogleBillingServices billingServices, String sku) {
        this.billingServices = billingServices;
        this.sku = sku;
    }

    @Override
    public final boolean attempt() {
        boolean ret = true;

        if (!billingServices.mIsWaitingPlayServices) {
            billingServices.mProductDetails.isEmpty();
            // Product details are looked up by SKU in the cache held by the billing services, so
            // they must have been fetched before a purchase is requested.
            FeralBillingClientAPI.SkuDetails details = (FeralBillingClientAPI.SkuDetails) billingServices.mProductDetails.get(sku.toLowerCase());
            if (details != null) {
                // The current SKU and request are stored before the launch, so they are in place
                // when a later purchase response arrives.
                billingServices.mCurrentPurchaseSKU = details.getSku();
                billingServices.mCurrentPurchaseRequest = this;
                billingServices.showProgressBar(0, null);
                BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                ProductDetails productDetails = details.productDetails;
                paramsBuilder.setProductDetails(productDetails);
                // An offer token is attached only when the product has offer details and their
                // token is not null.
                if (productDetails.getOneTimeOfferDetails() != null) {
                    String offerToken = productDetails.getOneTimeOfferDetails().offerToken;
                    if (offerToken != null) {
                        paramsBuilder.setOfferToken(offerToken);
                    }
                }

                List productDetailsParams = Collections.singletonList(paramsBuilder.build());
                ArrayList products = new ArrayList(productDetailsParams);
                String obfuscatedAccountId = billingServices.mObfuscatedAccountID;
                boolean isEmpty = products.isEmpty();
                if (!isEmpty) {
                    BillingFlowParams requestParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(products).setObfuscatedAccountId(obfuscatedAccountId).build();
                    BillingConnectionController billingClient = billingServices.mBillingClient;
                    FeralGameActivity activity = billingServices.mActivity;
                    // The flow is launched against the activity taken from the billing services,
                    // which runs the purchase UI.
                    BillingResult result = billingClient.billingClient.launchBillingFlow(activity, requestParams);
                    int responseCode = result.responseCode;
                    billingServices.getBillingResultDebugMsg(result);
                    // A zero response code makes the task return false and fire no callback here.
                    // Any other code is mapped to a purchase result and reported at once, and the
                    // task then returns true.
                    if (responseCode == 0) {
                        ret = false;
                    }

                    if (ret) {
                        int purchaseResult = billingServices.getResultFromBillingResponse(responseCode);
                        billingServices.triggerPurchaseCompletedCallback(purchaseResult, sku);
                    }

                    return ret;
                }

                return false;
            }

            // Result 1 is reported when the SKU has no cached details. The task returns true
            // without launching anything.
            billingServices.triggerPurchaseCompletedCallback(1, sku);
            return true;
        } else {
            // The connection is retried only when Play services are not marked offline, and result
            // 2 is reported either way.
            if (!billingServices.mIsPlayServicesOffline) {
                billingServices.mGooglePlayServices.retryConnection();
            }

            billingServices.triggerPurchaseCompletedCallback(2, sku);
            return ret;
        }
    }
}
