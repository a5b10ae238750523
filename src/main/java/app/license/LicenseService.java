package app.license;

import android.content.Context;
import android.provider.Settings;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.downloader.GoogleDownloaderService;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;

import app.support.GenericHandler;

/**
 * LicenseService - Service for Google Play Licensing and OBB expansion file checks.
 */
public final class LicenseService extends GoogleDownloaderService {

    /** Host activity for UI callbacks and state management. */
    public FeralGameActivity activity;

    /**
     * Starts a license verification request.
     * <p>
     * Builds an AESObfuscator from the device's Android ID and submits a request
     * via {@link LicenseChecker}. The result is handled by a callback that bridges
     * back into this service.
     */
    public final void checkLicense() {
        Context context = activity;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        AESObfuscator obfus = new AESObfuscator(GoogleDownloaderService.SALT, context.getPackageName(), deviceId);
        APKExpansionPolicy policy = new APKExpansionPolicy(context, obfus);
        // Clears any stored policy, so this check starts from a blank state.
        policy.resetPolicy();

        LicenseChecker checker = new LicenseChecker(context, policy, GoogleDownloaderService.publicKey);
        // The handler carries this service and the policy, which matches the holder and payload
        // casts in ExpansionDownloadTask.
        checker.checkAccess(new GenericHandler(this, 8, policy, false));
    }
}
