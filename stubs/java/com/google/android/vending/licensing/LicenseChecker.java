// Stand-in for com.google.android.vending.licensing.LicenseChecker (LVL). It asks the licence server
// stand-in, which always refuses; as in LVL, the callback comes on a worker thread.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    private final String packageName;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.packageName = context.getPackageName();
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        new Thread(() -> {
            int response = LicenseServer.checkLicense(packageName, 0);
            if (response == Policy.LICENSED) {
                callback.allow(response);
            } else {
                callback.dontAllow(response);
            }
        }, "LicenseChecker").start();
    }
}
