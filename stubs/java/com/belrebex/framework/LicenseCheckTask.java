// Stand-in for the licensing library's LicenseValidator (LVL; renamed in this app): one queued check and
// the callback that gets its answer.
package com.belrebex.framework;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.NullDeviceLimiter;

public class LicenseCheckTask {
    public final LicenseCheckerCallback callback;
    public final int nonce;
    public final String packageName;

    public LicenseCheckTask(LicenseObfuscator policy, NullDeviceLimiter deviceLimiter, LicenseCheckerCallback callback, int nonce, String packageName, int versionCode) {
        this.callback = callback;
        this.nonce = nonce;
        this.packageName = packageName;
    }
}
