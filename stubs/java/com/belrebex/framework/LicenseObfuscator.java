// Stand-in for the licensing library's ServerManagedPolicy (LVL; renamed in this app): what the last
// licence answer was and how long it holds. Nothing is ever stored, so no cached answer lets a check pass.
package com.belrebex.framework;

import android.content.Context;

import com.google.android.vending.licensing.AESObfuscator;

public class LicenseObfuscator {
    /** A refusal, as this app's copy of the library numbers it (LicenseCallback.dontAllow reads it). */
    public static final int NOT_LICENSED = 2584;

    public int lastResponse;
    public long validityTimestamp;
    public int retryCount;
    public int maxRetries;

    public LicenseObfuscator(Context context, AESObfuscator obfuscator) {
    }
}
