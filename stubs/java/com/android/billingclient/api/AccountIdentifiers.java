// Stand-in for com.android.billingclient.api.AccountIdentifiers (Play Billing library): the account id
// the purchase flow was given.
package com.android.billingclient.api;

public final class AccountIdentifiers {
    public final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }
}
