// Stand-in for com.android.billingclient.api.BillingResult (Play Billing library): a response code
// (0 OK, 1 user canceled, 3 billing unavailable, 5 developer error, 7 already owned, 8 not owned,
// -1 service disconnected, ...) and its debug message.
package com.android.billingclient.api;

public final class BillingResult {
    public final int responseCode;
    public final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
