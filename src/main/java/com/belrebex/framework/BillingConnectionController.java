package com.belrebex.framework;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.google.android.gms.internal.play_billing.zzb;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Adapts the a0.c_2 client to billing.BillingConnection. Every startConnection path calls the
 * listener once, except a successful bind, which returns early.
 */
public final class BillingConnectionController extends billing.BillingConnection {
    public final a0.c_2 billingClient;

    public BillingConnectionController(a0.c_2 client) {
        super(0);
        billingClient = client;
    }

    @Override
    public final PurchaseResult queryPurchases() {
        // Query parameters with product type "inapp". The copy made next is what the query reads.
        a0.b_2 billingParams = new a0.b_2(2);
        billingParams.b = "inapp";
        a0.b_2 billingParams2 = new a0.b_2(billingParams);

        final FeralBillingClientAPI clientAPI = new FeralBillingClientAPI(null, null);
        final a0.c_2 billingClient = this.billingClient;
        // When x() is false, the type is empty or no future comes back, the listener gets an empty
        // list with the matching result, so every path reaches onQueryPurchasesResponse.
        if (!billingClient.x()) {
            a0.f billingResult = a0.w_2.j;
            billingClient.C(a0.u_2.a(2, 9, billingResult));
            clientAPI.onQueryPurchasesResponse(billingResult, com.google.android.gms.internal.play_billing.zzai.zzk());
        } else {
            String skuType = billingParams2.b;
            if (TextUtils.isEmpty(skuType)) {
                zzb.zzk("BillingClient", "Please provide a valid product type.");
                a0.f billingResult2 = a0.w_2.e;
                billingClient.C(a0.u_2.a(50, 9, billingResult2));
                clientAPI.onQueryPurchasesResponse(billingResult2, com.google.android.gms.internal.play_billing.zzai.zzk());
            } else {
                final Future future = billingClient.B(new a0.q_2(billingClient, skuType, clientAPI, 2),
                        30000L, new a0.p_2(billingClient, clientAPI, 0),
                        billingClient.y());
                // A null future is reported like the other failures, with the result from A().
                if (future == null) {
                    a0.f billingResult3 = billingClient.A();
                    billingClient.C(a0.u_2.a(25, 9, billingResult3));
                    clientAPI.onQueryPurchasesResponse(billingResult3, com.google.android.gms.internal.play_billing.zzai.zzk());
                }
            }
        }

        // Block until the purchases callback signals the lock
        synchronized (clientAPI.mQueryPurchasesLock) {
            // Returns after the first wake-up of the lock. An interrupt is only logged and the
            // wait restarts, so interrupting the calling thread does not release it.
            while (true) {
                try {
                    clientAPI.mQueryPurchasesLock.wait();
                    return clientAPI.mPurchaseResult;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void startConnection(FeralGoogleBillingServices listener) {
        final a0.c_2 billingClient = this.billingClient;
        // Repeat calls are answered at once: x() true reports w_2.i, a connecting client (b == 1)
        // or a closed one (b == 3) reports an error.
        if (billingClient.x()) {
            zzb.zzj("BillingClient", "Service connection is valid. No need to re-initialize.");
            billingClient.D(a0.u_2.b(6));
            listener.onBillingSetupFinished(a0.w_2.i);
        } else {
            // b holds the connection state: 1 while binding, 3 after endConnection, 0 after a
            // failed bind. This local is later reused for a failure reason code.
            int connectionState = billingClient.b;
            a0.f billingResult;
            if (connectionState == 1) {
                zzb.zzk("BillingClient", "Client is already in the process of connecting to billing service.");
                billingResult = a0.w_2.d;
                billingClient.C(a0.u_2.a(37, 6, billingResult));
                listener.onBillingSetupFinished(billingResult);
            } else if (billingClient.b == 3) {
                zzb.zzk("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                billingResult = a0.w_2.j;
                billingClient.C(a0.u_2.a(38, 6, billingResult));
                listener.onBillingSetupFinished(billingResult);
            } else {
                // Set to connecting before binding, so an overlapping call takes the b == 1
                // branch.
                billingClient.b = 1;
                zzb.zzj("BillingClient", "Starting in-app billing setup.");
                // The connection object holds the listener; on a successful bind the listener is
                // not called here.
                billingClient.i = new a0.t_2(billingClient, listener);
                final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                final List queryIntentServices = billingClient.f.getPackageManager().queryIntentServices(intent,
                        0);
                if (queryIntentServices == null || queryIntentServices.isEmpty()) {
                    connectionState = 41;
                } else {
                    // Only the first resolved service is used.
                    final ServiceInfo serviceInfo = ((ResolveInfo) queryIntentServices.get(0))
                            .serviceInfo;
                    if (serviceInfo == null) {
                        connectionState = 1;
                    } else {
                        final String packageName = serviceInfo.packageName;
                        final String name = serviceInfo.name;
                        // The service must belong to com.android.vending and have a class name,
                        // otherwise reason 40 is reported.
                        if ("com.android.vending".equals(packageName) && name != null) {
                            final ComponentName component = new ComponentName(packageName, name);
                            final Intent intent2 = new Intent(intent);
                            intent2.setComponent(component);
                            intent2.putExtra("playBillingLibraryVersion", billingClient.c);
                            // Flag 1 is Context.BIND_AUTO_CREATE. A false return is reported as
                            // reason 39.
                            if (billingClient.f.bindService(intent2, billingClient.i, 1)) {
                                zzb.zzj("BillingClient", "Service was bonded successfully.");
                                return;
                            } else {
                                zzb.zzk("BillingClient", "Connection to Billing service is blocked.");
                                connectionState = 39;
                            }
                        } else {
                            zzb.zzk("BillingClient", "The device doesn't have valid Play Store.");
                            connectionState = 40;
                        }
                    }
                }
                // Reached only without a bind: state goes back to 0 so startConnection can be
                // retried, and the reason (41 no service, 1 no service info, 40 or 39) goes to
                // C().
                billingClient.b = 0;
                zzb.zzj("BillingClient", "Billing service unavailable on device.");
                billingResult = a0.w_2.c;
                billingClient.C(a0.u_2.a(connectionState, 6, billingResult));
                listener.onBillingSetupFinished(billingResult);
            }
        }
    }

    /**
     * Tears down holder e, connection i, the binding and executor w in that order. State becomes 3
     * even when a step throws, so this client cannot be started again.
     */
    @Override
    public final void endConnection() {
        final a0.c_2 client = this.billingClient;
        client.D(a0.u_2.b(12));
        try {
            if (client.e != null) {
                licensing.A_2 billingServiceHolder = client.e;
                billingServiceHolder.d.b(billingServiceHolder.a);
                billingServiceHolder.e.b(billingServiceHolder.a);
            }
            if (client.i != null) {
                final a0.t_2 billingServiceConnection = client.i;
                // c and b are written together under lock a.
                synchronized (billingServiceConnection.a) {
                    billingServiceConnection.c = null;
                    billingServiceConnection.b = true;
                }
            }
            // Unbinds only when both i and h are set. i is nulled afterwards, so a second call
            // does not unbind again.
            if (client.i != null && client.h != null) {
                zzb.zzj("BillingClient", "Unbinding from service.");
                client.f.unbindService(client.i);
                client.i = null;
            }
            client.h = null;
            if (client.w != null) {
                client.w.shutdownNow();
                client.w = null;
            }
        } catch (Exception e) {
            zzb.zzl("BillingClient", "There was an exception while ending connection!", e);
        } finally {
            client.b = 3;
        }
    }
}
