// Stand-in for the Play Store's licensing service (ILicensingService) that LVL checkers ask. It always
// refuses: nothing passes a licence check here.
package com.google.android.vending.licensing;

public final class LicenseServer {
    private LicenseServer() {
    }

    /** The answer for packageName: always Policy.NOT_LICENSED. */
    public static int checkLicense(String packageName, int nonce) {
        return Policy.NOT_LICENSED;
    }
}
