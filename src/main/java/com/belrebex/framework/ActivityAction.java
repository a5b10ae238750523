/*
 * Runs one of a fixed set of operations on a FeralGameActivity, chosen by an integer code, when
 * this Runnable is executed. Each code reads or writes fields of the activity it holds, so the
 * codes work together through that shared state. Code 0 builds the offscreen web view and 13 drops
 * it. Codes 1 and 15 set up or update the mouse overlay, and 2 removes it. Several codes end by
 * advancing the activity's startup sequence through processNextStartupStep.
 */
package com.belrebex.framework;

import android.app.FragmentManager;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.belrebex.framework.fragments.BaseDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.FeralMouseCaptureView;
import com.belrebex.framework.fragments.MouseCaptureDialogFragment;
import com.belrebex.framework.fragments.NotchCalibrationFragment;
import com.belrebex.framework.fragments.OverlayDialogFragment;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.NullDeviceLimiter;

import java.util.ArrayList;

import actions.DelayedAction;
import licensing.LicenseCallback;

/**
 * An action cannot change once it is built, so posting the same instance again repeats the same
 * operation.
 */
public final class ActivityAction implements Runnable {
    /**
     * Selects the branch in run. Codes without their own case, including negative ones, take the
     * default branch, which refreshes purchases and advances startup.
     */
    public final int action;
    public final FeralGameActivity activity;

    public ActivityAction(FeralGameActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // The web view is built only while activity.offscreenWebView is null, and
                // otherwise this code does nothing. Action 13 clears the field, so a later action
                // 0 builds a fresh one.
                if (activity.offscreenWebView == null) {
                    final FeralOffscreenWebView offscreenWebView = new FeralOffscreenWebView(activity.getApplicationContext());
                    final WebSettings settings = offscreenWebView.getSettings();
                    settings.setAllowContentAccess(false);
                    settings.setAllowFileAccess(true);
                    settings.setAllowFileAccessFromFileURLs(true);
                    settings.setJavaScriptEnabled(true);
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    // Network loads are blocked and content URIs are refused, while file URLs and
                    // JavaScript stay allowed. Nothing is cached.
                    settings.setBlockNetworkLoads(true);
                    settings.setSupportZoom(false);
                    settings.setBuiltInZoomControls(false);
                    settings.setDatabaseEnabled(false);
                    settings.setSupportZoom(false);
                    settings.setLoadWithOverviewMode(false);
                    settings.setUseWideViewPort(false);
                    settings.setSafeBrowsingEnabled(false);
                    // Nothing here adds the view to a parent, so its 100 by 100 size is set by
                    // hand: through the layout params, the width and height fields, and an
                    // explicit layout call.
                    offscreenWebView.setInitialScale(100);
                    ViewGroup.LayoutParams layoutParams = offscreenWebView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = 100;
                        layoutParams.height = 100;
                    } else {
                        layoutParams = new ViewGroup.LayoutParams(100, 100);
                    }
                    offscreenWebView.setLayoutParams(layoutParams);
                    offscreenWebView.width = 100;
                    offscreenWebView.height = 100;
                    offscreenWebView.layout(0, 0, 100, 100);
                    // One object serves as both the page client and the JavaScript bridge, which
                    // page scripts see as the global named feral.
                    final FeralOffscreenWebView.WebViewInterface webViewInterface = new FeralOffscreenWebView.WebViewInterface();
                    offscreenWebView.setWebViewClient(webViewInterface);
                    offscreenWebView.addJavascriptInterface(webViewInterface, "feral");
                    offscreenWebView.setBackgroundColor(Color.TRANSPARENT);
                    activity.offscreenWebView = offscreenWebView;
                    break;
                }
                break;
            case 1: {
                final FeralInputDeviceDetector inputDeviceDetector = activity.inputDeviceDetector;
                // The overlay is handled only when a detector exists, it reports a mouse, and
                // there is either a cursor bitmap or an existing overlay. Otherwise nothing
                // happens.
                if (inputDeviceDetector != null && inputDeviceDetector.isMouseConnected() && (activity.cursorBitmap != null || activity.mouseOverlay != null)) {
                    // The dialog is created and shown once and then reused, so each later action 1
                    // only refreshes its cursor and clamp.
                    if (activity.mouseOverlay == null) {
                        final MouseCaptureDialogFragment mouseOverlay = new MouseCaptureDialogFragment(0);
                        mouseOverlay.theme = 2131755374;
                        mouseOverlay.show(activity.getFragmentManager(), "MouseOverlay");
                        activity.mouseOverlay = mouseOverlay;
                    }
                    activity.mouseOverlay.setCursor(activity.cursorBitmap, activity.cursorBounds);
                    final FeralMouseCaptureView captureView = activity.mouseOverlay.captureView;
                    // captureView may be null, so the clamp is applied only when it exists. Action
                    // 15 can reapply it later.
                    if (captureView != null) {
                        captureView.setCursorClamp(activity.cursorClamp);
                    }
                    break;
                }
                break;
            }
            case 2:
                if (activity.mouseOverlay != null) {
                    final FeralInputDeviceDetector inputDeviceDetector = activity.inputDeviceDetector;
                    // Dismissed only when no mouse is connected or there is no detector. Clearing
                    // mouseOverlay lets action 1 create a new overlay.
                    if (inputDeviceDetector == null || !inputDeviceDetector.isMouseConnected()) {
                        activity.mouseOverlay.dismiss();
                        activity.mouseOverlay = null;
                        break;
                    }
                    break;
                }
                break;
            // Codes 3 and 18 behave the same.
            case 3:
                activity.processNextStartupStep();
                break;
            case 4:
                activity.resumeStartup();
                break;
            case 5:
                // Every action 5 shows a new calibration fragment, forced to display, with the
                // activity as its listener.
                final NotchCalibrationFragment notchCalibration = new NotchCalibrationFragment(0);
                notchCalibration.listener = activity;
                notchCalibration.showImmediately = true;
                notchCalibration.forceShow = true;
                notchCalibration.show(activity.getFragmentManager(), "NotchCallibration");
                break;
            case 6: {
                final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                int layoutInDisplayCutoutMode;
                // RenderUnderNotch defaults to true. The change only takes effect through
                // setAttributes.
                if (activity.getPreferences().getBoolean("RenderUnderNotch", true)) {
                    layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                else {
                    layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                }
                attributes.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
                activity.getWindow().setAttributes(attributes);
                break;
            }
            case 7:
                // Codes 7, 8 and 10 each pass a DialogResultListener with its own code (5 here, 0
                // for action 8, 4 for action 10). The title argument is null for 7 and 10.
                FeralCommonDialog.showDialog(activity, new DialogResultListener(activity, 5), null, activity.getGameString(2131690360), activity.getResources().getString(2131690588), activity.getResources().getString(2131690048));
                break;
            case 8:
                FeralCommonDialog.showDialog(activity, new DialogResultListener(activity, 0), activity.getGameString(2131690155), activity.getGameString(2131690324), activity.getGameString(2131690588), activity.getGameString(2131690424));
                break;
            case 9:
                activity.googleSignInChecked = true;
                break;
            case 10:
                FeralCommonDialog.showDialog(activity, new DialogResultListener(activity, 4), null, activity.getResources().getString(2131690327), activity.getResources().getString(2131690122), null);
                break;
            case 11:
                final int splashTheme = activity.getSplashThemeResId();
                final OverlayDialogFragment loadingDialog = new OverlayDialogFragment();
                // A splash theme of 0 falls back to theme 2131755381. Any other value is used as
                // the theme id.
                loadingDialog.theme = splashTheme == 0 ? 2131755381 : splashTheme;
                loadingDialog.showImmediately = true;
                loadingDialog.show(activity.getFragmentManager(), "Loading");
                activity.loadingDialog = loadingDialog;
                // The static flag is set before the drain below and is not reset here.
                BaseDialogFragment.queueDisabled = true;
                final FragmentManager fragmentManager = activity.getFragmentManager();
                // Show the dialogs that were queued while no dialog could be shown
                while (!BaseDialogFragment.pendingDialogs.isEmpty()) {
                    BaseDialogFragment.pendingDialogs.pop().show(fragmentManager, null);
                }
                break;
            case 12:
                // Dismissing also clears the field, so repeating action 12 does nothing.
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                    break;
                }
                break;
            case 13:
                // Only the reference is dropped; the web view itself is not destroyed here.
                activity.offscreenWebView = null;
                break;
            case 14:
                // Hands the cutout update (action 6) to runOnUiThread. It runs at once if this is
                // already the UI thread and is posted otherwise.
                activity.runOnUiThread(new ActivityAction(activity, 6));
                break;
            case 15:
                if (activity.mouseOverlay != null) {
                    final FeralMouseCaptureView captureView = activity.mouseOverlay.captureView;
                    if (captureView != null) {
                        captureView.setCursorClamp(activity.cursorClamp);
                    }
                    break;
                }
                break;
            case 16:
                // Requires activity.progressDialog to be set. The dialog gets a listener with code
                // 6.
                activity.progressDialog.actionListener = new DialogResultListener(activity, 6);
                break;
            case 17: {
                final BackupSyncManager driveConfig = activity.driveConfig;
                // All sync state is reset and rebuilt under the shared BackupSyncManager.LOCK, so
                // other code holding the lock never sees it half reset.
                synchronized(BackupSyncManager.LOCK) {
                    driveConfig.syncEntries.clear();
                    // The reset makes cancelled false, so only checkEntries(false) can make the
                    // test below skip the sync.
                    driveConfig.syncEntries.addAll(driveConfig.entries);
                    driveConfig.state = 0;
                    driveConfig.syncRunning = false;
                    driveConfig.cancelled = false;
                    driveConfig.changedAny = false;
                    driveConfig.checkEntries(false);
                    if (!driveConfig.cancelled) {
                        boolean started;
                        // A sync starts only when none is started or running and initDrive
                        // succeeds. The list is then rebuilt from the entries whose source is set.
                        if (!driveConfig.started && !driveConfig.syncRunning && driveConfig.storageSession.initDrive()) {
                            driveConfig.syncRunning = true;
                            driveConfig.syncEntries.clear();
                            for (FileSyncEntry entry : (ArrayList<FileSyncEntry>) driveConfig.entries) {
                                if (entry.source != null) {
                                    driveConfig.syncEntries.add(entry);
                                }
                            }
                            started = driveConfig.startSync();
                        }
                        else {
                            started = false;
                        }
                        // When no sync was already under way and none started now, finishDriveSync
                        // is called directly.
                        if (!driveConfig.started && !started) {
                            driveConfig.appContext.finishDriveSync();
                        }
                    }
                    // This break leaves the switch, so case 17 does not run case 18's code.
                    break;
                }
            }
            case 18:
                activity.processNextStartupStep();
                break;
            case 19:
                // The license check runs only when nativeGetBuildType returns true.
                if (FeralGameActivity.nativeGetBuildType()) {
                    // The binder and the callback are created together the first time and reused
                    // by later checks.
                    if (activity.serviceBinder == null) {
                        activity.serviceBinder = new ServiceBinder(activity, new LicenseObfuscator(activity, new AESObfuscator(FeralGameActivity.cipherKey, activity.getPackageName(), "android_id")), "YOUR_LICENSE_PUBLIC_KEY");
                        activity.licenseCallback = new LicenseCallback();
                        activity.licenseCallback.owner = activity;
                        activity.licenseCallback.initFailed = false;
                    }
                    final ServiceBinder serviceBinder = activity.serviceBinder;
                    final LicenseCallback callback = activity.licenseCallback;
                    synchronized(serviceBinder) {
                        // Each check is a new task carrying a random nonce, the binder's package
                        // name and its version code. It is queued and then started by runChecks.
                        final LicenseCheckTask task = new LicenseCheckTask(serviceBinder.policy, new NullDeviceLimiter(), callback, ServiceBinder.random.nextInt(), serviceBinder.packageName, serviceBinder.versionCode);
                        final LicenseObfuscator policy = serviceBinder.policy;
                        final long now = System.currentTimeMillis();
                        final int lastResponse = policy.lastResponse;
                        // Allow right away when a cached response is still valid
                        if ((lastResponse == 2584 || lastResponse == 21047) && (now <= policy.validityTimestamp || policy.retryCount < policy.maxRetries)) {
                            // The task is still queued and run after this early allow.
                            callback.allow(2584);
                        }
                        serviceBinder.pendingChecks.offer(task);
                        serviceBinder.runChecks();
                    }
                }
                // Once a binder exists, startup is not advanced here. Without one, as when the
                // check was skipped, the next startup step runs at once.
                if (activity.serviceBinder != null) {
                    break;
                }
                activity.processNextStartupStep();
                break;
            case 20:
                // A nonzero dialogRequestId defers the step: a DelayedAction carrying a listener
                // with code 1 and the value 2 is queued instead of advancing startup.
                if (activity.dialogRequestId != 0) {
                    activity.queueOnUiThread(true, new DelayedAction(activity, new DialogResultListener(activity, 1), 2));
                    break;
                }
                activity.processNextStartupStep();
                break;
            case 21:
                // Sign-in is attempted at most once, guarded by resumedOnce, and only when Google
                // sign-in is enabled.
                if (!activity.resumedOnce && activity.isGoogleSignInEnabled()) {
                    activity.googlePlay.signInHelper.signIn(false);
                    activity.resumedOnce = true;
                }
                activity.tryFinishStartup(false);
                // Startup advances only if tryFinishStartup(false) left no finish pending.
                if (!activity.finishPending) {
                    activity.processNextStartupStep();
                    break;
                }
                break;
            default:
                // Purchases are refreshed only when billing is set, but startup always advances.
                if (activity.billing != null) {
                    activity.billing.refreshInAppPurchases();
                }
                activity.processNextStartupStep();
                break;
        }
    }
}
