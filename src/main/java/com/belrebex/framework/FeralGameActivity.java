/*
 * The hub of the framework: the game's activity (MainActivity extends it). It creates and holds
 * the framework's parts, runs the startup chain, and gives the engine the calls it makes into
 * Java. Each part's members stand in the section of that part.
 */
package com.belrebex.framework;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.belrebex.framework.firebase.FeralCloudMessagingService;
import com.belrebex.framework.fragments.ButtonCallback;
import com.belrebex.framework.fragments.DialogActionListener;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.FeralOverlay;
import com.belrebex.framework.fragments.FeralOverlay_FeralNet;
import com.belrebex.framework.fragments.InputDialogBuilder;
import com.belrebex.framework.fragments.MouseCaptureDialogFragment;
import com.belrebex.framework.fragments.NotchCalibrationListener;
import com.belrebex.framework.fragments.OverlayDialogFragment;
import com.belrebex.framework.fragments.ScreenSettings;
import com.belrebex.framework.fragments.SettingsListFragment;
import com.belrebex.framework.fragments.TextInputCallbacks;
import com.belrebex.framework.fragments.TextInputDialog;
import com.belrebex.framework.fragments.TextInputDialogFragment;
import com.belrebex.framework.sdl.FeralSDLActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import insets.WindowInsetsState;
import licensing.LicenseCallback;
import unnamed.ActivityHolder;

public class FeralGameActivity extends FeralSDLActivity implements ButtonCallback, NotchCalibrationListener, DialogActionListener {

    // ---- core ----

    /** The lock that dialog and licence callbacks share across threads. */
    public static final Object lock = new Object();
    /** Salt of the licence obfuscator. */
    public static final byte[] cipherKey = {
        17, -83, 52, 9, -120, 71, -3, 38, 94, -61, 120, -14, 5, 66, -99, 23, 81, -40, 12, 107
    };
    /** The last state a licence dialog reported through startupState. */
    public static long lastStartupState;

    /** True for a store build: the licence is checked at startup. */
    public static native boolean nativeGetBuildType();
    /** The answer of the dialog the engine asked for before startup ended. */
    public static native void nativeFinishDialog(int dialogId, int button, int choice);
    /** Startup ran to its end. */
    public static native void nativeStartupComplete();

    public FeralGooglePlayServices googlePlay;
    public FeralGoogleBillingServices billing;
    public ServiceBinder serviceBinder;
    public LicenseCallback licenseCallback;
    public FeralCommonDialog progressDialog;
    public OverlayDialogFragment loadingDialog;
    public boolean canShowDialogs;
    public int expansionFileCount;
    public int downloadRequestId;

    /** The startup chain: its step (1 to 5 run ActivityAction 18 to 22) and what it waits for. */
    public int startupStep;
    public boolean startupStarted;
    public boolean startupDone;
    public boolean resumePending;
    public boolean finishPending;
    public boolean googleSignInChecked;
    public boolean resumedOnce;
    public boolean signInAnswered;
    public int dialogRequestId;

    private final ArrayList<DeferredRunnable> deferred = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A mismatched engine version leaves the activity unset: nothing else is started.
        if (ActivityHolder.activity != this) {
            return;
        }
        driveConfig = new BackupSyncManager(this, this);
        configureStorage(driveConfig);
        googlePlay = new FeralGooglePlayServices(this, false);
        googlePlay.listenerActivity = this;
        billing = new FeralGoogleBillingServices(this, googlePlay);
        googlePlay.billingServices = billing;
        startDevices();
        setupOverlay();
        // A missing core data file asks the player (AlertDialogTask op 0) before anything is read.
        googlePlay.checkObbFiles();
    }

    @Override
    public void onDestroy() {
        if (ActivityHolder.activity == this) {
            stopDevices();
            billing.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        canShowDialogs = true;
        resumeDevices();
        if (overlay != null) {
            overlay.ensureShown();
        }
        // What waited runs first: a dialog the engine asked for before startup is there for step 20.
        synchronized (deferred) {
            for (DeferredRunnable d : deferred) {
                runOnUiThread(d.task);
            }
            deferred.clear();
        }
        if (!startupStarted) {
            startupStarted = true;
            runOnUiThread(new ActivityAction(this, 11));
            runOnUiThread(new ActivityAction(this, 3));
        } else if (resumePending && !startupDone) {
            runOnUiThread(new ActivityAction(this, 4));
        }
        resumePending = false;
    }

    @Override
    public void onPause() {
        canShowDialogs = false;
        pauseDevices();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        canShowDialogs = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resumePending = true;
        if (requestCode == 1001) {
            onSignInResult(resultCode, data);
        } else if (requestCode == 1002) {
            // The Drive answer ends the sign-in question and goes on from here.
            resumePending = false;
            onDrivePermissionResult(resultCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted && requestCode == 1) {
            googlePlay.onReadPermissionGranted();
        } else if (granted && requestCode == 2) {
            googlePlay.onWritePermissionGranted();
        }
    }

    /** The game's product ids; none by default. */
    public String[] getInAppProductsList() {
        return null;
    }

    /** The theme of the loading overlay; 0 gives the framework's. */
    public int getSplashThemeResId() {
        return 0;
    }

    /** The game's name, put in place of the placeholder of the framework's texts. */
    public String getAppDisplayName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /** Lays out what is backed up and synced; nothing by default. */
    public void configureStorage(BackupSyncManager manager) {
    }

    /** A string with the game's name in place of its placeholder. */
    public String getGameString(int id) {
        return processNativeString(getResources().getString(id));
    }

    /** The app's settings, shared with the settings screens. */
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /** 0 without a connected network, else the network's type plus one. */
    public int getNetworkType() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null || !info.isConnected() ? 0 : info.getType() + 1;
    }

    /**
     * Runs r on the UI thread. While no dialog can be shown, r waits for the next resume when
     * runOnDismiss is set.
     */
    public void queueOnUiThread(boolean runOnDismiss, Runnable r) {
        synchronized (deferred) {
            if (runOnDismiss && !canShowDialogs) {
                deferred.add(new DeferredRunnable(runOnDismiss, r));
                return;
            }
        }
        runOnUiThread(r);
    }

    /** Advances the startup chain to its next step; after the last one startup is done. */
    public void processNextStartupStep() {
        synchronized (lock) {
            if (startupStep >= 5) {
                if (!startupDone) {
                    startupDone = true;
                    nativeStartupComplete();
                }
                return;
            }
            startupStep++;
            runOnUiThread(new ActivityAction(this, 17 + startupStep));
        }
    }

    /** Runs the current startup step again, after another activity returned. */
    public void resumeStartup() {
        synchronized (lock) {
            if (startupStep >= 1 && !startupDone) {
                runOnUiThread(new ActivityAction(this, 17 + startupStep));
            }
        }
    }

    /**
     * Finishes startup once sign-in was checked; until then the finish waits (finishPending).
     * An answer that comes later (fromCallback) also advances the chain.
     */
    public void tryFinishStartup(boolean fromCallback) {
        if (!isGoogleSignInEnabled()) {
            googleSignInChecked = true;
        }
        if (!googleSignInChecked) {
            finishPending = true;
            return;
        }
        finishPending = false;
        if (isDriveSaveSyncEnabled()) {
            new DeferredAction(this, 1, true).run();
        }
        if (fromCallback) {
            processNextStartupStep();
        }
    }

    /**
     * Sign-in answered (signed in: setPlayerName; refused: the interactive result). Once per
     * startup: the Drive save question (8) while it was never answered, else sign-in counts as
     * checked (9) and a waiting finish goes on; a refusal shows the notice (10).
     */
    public void onSignInChecked(boolean signedIn) {
        if (signInAnswered || startupDone) {
            return;
        }
        signInAnswered = true;
        if (!signedIn) {
            runOnUiThread(new ActivityAction(this, 10));
        } else if (driveConfig != null && driveConfig.backupPending && !getPreferences().contains("UseDriveSaveSync")) {
            runOnUiThread(new ActivityAction(this, 8));
        } else {
            runOnUiThread(() -> {
                new ActivityAction(this, 9).run();
                if (finishPending) {
                    tryFinishStartup(true);
                }
            });
        }
    }

    public boolean isGoogleSignInEnabled() {
        return googlePlay != null && googlePlay.signInHelper != null;
    }

    /** The answer of the dialog startup waited for: the engine gets it, and startup goes on. */
    public static void finishDialog(FeralGameActivity activity, int button, int choice) {
        int id = activity.dialogRequestId;
        activity.dialogRequestId = 0;
        nativeFinishDialog(id, button, choice);
        activity.processNextStartupStep();
    }

    /** Records the state a licence dialog reports; startup does not go on from here. */
    public static void startupState(long state, Object arg) {
        lastStartupState = state;
    }

    /** Starts the app anew. */
    public void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    /** The expansion licence was refused: retryUi shows what the player can do. */
    public void onLicenseDenied(boolean showRetry, Runnable retryUi) {
        if (showRetry) {
            runOnUiThread(retryUi);
        }
    }

    /**
     * True when permission is held; else asks for it (the answer comes to
     * onRequestPermissionsResult) and returns false.
     */
    public boolean requestPermission(int requestCode, String permission, String prefKey) {
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[] {permission}, requestCode);
        return false;
    }

    public FeralGooglePlayServices getGooglePlay() {
        return googlePlay;
    }

    /** Downloads expansion file index from url to destPath, with the progress dialog up. */
    public void downloadUrl(int index, String url, String destPath) {
        downloadRequestId = index;
        showProgressDialog(0f, getAppDisplayName(), null, null, null, 0);
        new FileDownloadTask(0, url, destPath).run();
    }

    /** Shows the progress dialog, or updates the one shown. */
    public void showProgressDialog(float progress, String title, String message, String subtitle, String buttonLabel, int buttonResult) {
        queueOnUiThread(true, new ProgressDialogTask(this, 0, progress, title, message, subtitle, buttonLabel, buttonResult));
    }

    public void hideProgressDialog() {
        queueOnUiThread(true, new ActivityAction(this, 12));
    }

    // ---- core end ----

    // ---- drive ----

    /** The backup and Drive sync manager that configureStorage fills. */
    public BackupSyncManager driveConfig;
    /** True while a sync pass with its progress dialog runs. */
    public boolean driveSyncInProgress;

    /** The player chose Drive save sync, and the game lays out storage to sync. */
    public boolean isDriveSaveSyncEnabled() {
        return driveConfig != null && driveConfig.backupPending && getPreferences().getBoolean("UseDriveSaveSync", false);
    }

    /** Ends a sync pass (done, cancelled or nothing to do): the progress dialog goes. */
    public void finishDriveSync() {
        if (driveConfig != null) {
            driveConfig.syncRunning = false;
        }
        hideProgressDialog();
        if (driveSyncInProgress) {
            onDriveSyncFinished();
        }
    }

    /** The pass the player waited for is over (or none was shown): the game goes on. */
    public void onDriveSyncFinished() {
        driveSyncInProgress = false;
    }

    /**
     * Engine: a save was written. Each backed-up folder that changed is zipped; with Drive sync on,
     * the profiles archive goes up to Drive (force: even when it did not change).
     */
    public void startDriveBackup(boolean force) {
        new BackgroundRunner(driveConfig.storageSession.executor).execute(new DeferredAction(this, 0, force));
    }

    /** Engine: a Drive sync pass, with the progress dialog and its Cancel when showProgress is set. */
    public void startDriveSync(boolean showProgress) {
        runOnUiThread(new DeferredAction(this, 1, showProgress));
    }

    /**
     * The answer to the Drive access request (1002): sign-in counts as checked and startup goes on
     * (it syncs when Drive sync is on); after startup, granted access starts a sync pass.
     */
    public void onDrivePermissionResult(int resultCode) {
        googleSignInChecked = true;
        if (finishPending) {
            tryFinishStartup(true);
        } else if (resultCode == RESULT_OK) {
            startDriveSync(true);
        }
    }

    // ---- drive end ----

    // ---- billing ----

    /** The Games player's name as sign-in last reported it: "" without the games scope, null when the lookup failed. */
    public String playerName;
    private final Cipher cipher = new Cipher();

    /** Hashes for the engine: the account id it gets is the MD5 of the real one. */
    public static final class Cipher {
        /** Lower-case hex MD5 of data. */
        public String hashMD5(byte[] data) {
            try {
                StringBuilder hex = new StringBuilder(32);
                for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Cipher getCipher() {
        return cipher;
    }

    /** The player name reaches the engine; signedIn tells that sign-in answered, which startup hears. */
    public void setPlayerName(String name, boolean signedIn) {
        playerName = name;
        nativeSetPlayerName(name, signedIn);
        if (signedIn) {
            onSignInChecked(true);
        }
    }

    private static native void nativeSetPlayerName(String name, boolean signedIn);

    /** Posts a notification (purchase results) on the "push" channel, made on first use. */
    public void sendNotification(String title, String body, int id) {
        NotificationManager manager = FeralCloudMessagingService.pushChannel(this);
        Notification notification = new Notification.Builder(this, "push")
                .setSmallIcon(R.drawable.push_small_android13)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
    }

    /**
     * The answer of the interactive sign-in (request 1001): the account signs in, or, when it was
     * refused, a later sign-in may start again and billing goes on without an account.
     */
    public void onSignInResult(int resultCode, Intent data) {
        Task<GoogleSignInAccount> task =
                GoogleSignIn.getSignedInAccountFromIntent(data);
        if (googlePlay == null) {
            return;
        }
        if (task.isSuccessful()) {
            googlePlay.signInHelper.onSignedIn(task.getResult());
        } else {
            googlePlay.signInHelper.signingIn = false;
            if (billing != null) {
                billing.setPlayServicesOffline(true);
            }
            onSignInChecked(false);
        }
    }

    // ---- billing end ----

    // ---- ui ----

    /** The in-game overlay with its tabs: 1 the settings list (filled by setupSettings), 2 the web tab. */
    public FeralOverlay overlay;
    public SettingsListFragment settingsList;
    public FeralOverlay_FeralNet webTab;
    /** Dialogs holding focus now; the engine hears when the first takes it and the last gives it back. */
    public int dialogFocusCount;
    /** The text input the engine asked for, while it is open. */
    public TextInputCallbacks textInput;

    public static native void nativeEventKeyboardClosed();
    public static native void nativeOnTouchEvent(MotionEvent event);
    public static native void nativeDialogFocusChanged(boolean focused);
    public static native void nativeOverlayUpdated(boolean opened);
    public static native boolean nativeDialogCompleteCustom(int resultCode, String tag);
    public static native boolean nativeDialogAction(int dialogId, int button, int value, Object[] args);
    public static native void nativeTextInputComplete(String text, boolean submitted);
    public static native String nativeUpdateTextInput(String current, String proposed, int start, int before, int count);
    public static native void nativeSetLocale(String locale);

    /** Creates the overlay and its tabs and lets the game add its settings (call once from onCreate). */
    public void setupOverlay() {
        overlay = new FeralOverlay();
        overlay.activity = this;
        overlay.parentActivity = this;
        settingsList = new SettingsListFragment();
        settingsList.overlay = overlay;
        settingsList.titleResId = R.string.settings_title;
        overlay.tabs.put(1, settingsList);
        webTab = new FeralOverlay_FeralNet();
        webTab.overlay = overlay;
        webTab.titleResId = R.string.overlay_web_title;
        webTab.url = "file:///android_asset/feralnet.html";
        overlay.tabs.put(2, webTab);
        setupSettings();
    }

    /** The game adds its settings entries here (addSettingsEntry, addPredefinedSettings). */
    public void setupSettings() {
    }

    /** A group header (header true, no key or XML), or a screen: its key for command 200, title and XML. */
    public void addSettingsEntry(boolean header, String key, int titleRes, int xmlRes) {
        if (header) {
            ScreenSettings entry = new ScreenSettings();
            entry.header = true;
            entry.titleResId = titleRes;
            settingsList.entries.add(entry);
        } else {
            settingsList.addEntry(xmlRes, 0, titleRes, key);
        }
    }

    /** A framework screen: kind 1 general, 9 internal; the game's xmlRes (0 for none) is shown first on it. */
    public void addPredefinedSettings(int kind, int xmlRes) {
        if (kind == 1) {
            settingsList.addEntry(R.xml.settings_general, xmlRes, R.string.settings_predefined_general, "general");
        } else if (kind == 9) {
            settingsList.addEntry(R.xml.settings_framework_internal, xmlRes, R.string.settings_predefined_internal, "internal");
        }
    }

    /** Full screen with the system bars hidden until swiped in. */
    public void applyImmersiveMode(Window window) {
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void addDialogFocus(boolean add) {
        int before = dialogFocusCount;
        dialogFocusCount = Math.max(0, before + (add ? 1 : -1));
        if ((before == 0) != (dialogFocusCount == 0)) {
            nativeDialogFocusChanged(dialogFocusCount > 0);
        }
    }

    public void setOverlayUpdated(boolean opened) {
        nativeOverlayUpdated(opened);
    }

    /** The back button closes the overlay while it is open. */
    @Override
    public void onBackPressed() {
        if (overlay != null && overlay.isOverlayOpened()) {
            overlay.animateOpen(false);
        } else {
            super.onBackPressed();
        }
    }

    /** A tagged button of a custom-layout dialog; true keeps the dialog open. */
    public boolean dialogCompleteCustom(int resultCode, String tag) {
        return nativeDialogCompleteCustom(resultCode, tag);
    }

    /** The answer of a dialog the engine showed; true keeps the dialog open. */
    public boolean onDialogAction(FeralCommonDialog dialog, int button, int value, Object[] args) {
        if (dialog != null && dialog.instanceId == dialogRequestId) {
            dialogRequestId = 0;
        }
        return nativeDialogAction(dialog != null ? dialog.instanceId : 0, button, value, args);
    }

    /** Closes common dialog dialogId, reporting result to its listener. */
    public void hideAlertDialog(int dialogId, int result) {
        queueOnUiThread(true, new DialogOrResizeTask(this, dialogId, result, 0));
    }

    /** The keyboard input ended: its text goes to the engine. */
    public void completeTextInput(boolean submitted) {
        String text = textInput != null ? textInput.getText() : null;
        textInput = null;
        nativeTextInputComplete(text != null ? text : "", submitted);
    }

    public void completeTextInputWithOverlay(boolean success) {
        completeTextInput(success);
    }

    /** An edit of the keyboard input; the engine answers the text to keep. */
    public String updateTextInput(String current, CharSequence proposed, int start, int before, int count) {
        return nativeUpdateTextInput(current, proposed.toString(), start, before, count);
    }

    /** The engine's text with the game's name in place of %1$s (getGameString does the same for a string id). */
    public static String processNativeString(String text) {
        FeralGameActivity activity = ActivityHolder.activity instanceof FeralGameActivity ? (FeralGameActivity) ActivityHolder.activity : null;
        String name = activity != null ? activity.getAppDisplayName() : null;
        return text == null || name == null ? text : text.replace("%1$s", name);
    }

    /** The language chosen in the settings, applied at once. */
    public void setCurrentLocale(String locale) {
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(locale));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        nativeSetLocale(locale);
    }

    /**
     * The engine's common dialog: title, message, button 1 (result 1), up to two option buttons
     * (results optionValues, else their number) and components; a positive autoTimeout closes it
     * with result 0 after that many seconds. Returns the dialog's id: its answer reaches the engine
     * with it (nativeDialogAction), and setDialogTexts, updateDialogCountdown,
     * setDialogButtonEnabled and hideAlertDialog take it. Shown before startup ends, startup waits
     * for its answer (nativeFinishDialog).
     */
    public int showCommonDialog(String title, String message, String button, String[] options, int[] optionValues,
                                FeralCommonDialog.Component[] components, float autoTimeout) {
        int id = Utilities.nextId();
        if (!startupDone) {
            dialogRequestId = id;
        }
        queueOnUiThread(true, new DialogShower(this, id, title, message, button, options, optionValues, components, autoTimeout));
        return id;
    }

    /** New title, message and footer of dialog dialogId; null leaves that part as it is. */
    public void setDialogTexts(int dialogId, String title, String message, String footer) {
        queueOnUiThread(true, new DialogTextUpdateTask(dialogId, title, message, footer));
    }

    /**
     * New message (text) and footer (longText) of dialog dialogId; a positive secondsToStart
     * presses button autoCloseButtonId (1 to 3) after that many seconds.
     */
    public void updateDialogCountdown(int dialogId, String text, String longText, float secondsToStart, int autoCloseButtonId) {
        queueOnUiThread(true, new DialogCountdownUpdater(dialogId, text, longText, secondsToStart, autoCloseButtonId));
    }

    /** Enables or disables button 1 to 3 of dialog dialogId. */
    public void setDialogButtonEnabled(int dialogId, int button, boolean enabled) {
        queueOnUiThread(true, new FragmentLookupRunnable(this, dialogId, button, enabled));
    }

    /** A dialog of layout layoutResId: its tagged buttons report (resultCode, tag) through dialogCompleteCustom. */
    public void showCustomDialog(int layoutResId, int resultCode, boolean fullScreen, boolean animated, String tag) {
        queueOnUiThread(true, new ShowDialogRunnable(this, layoutResId, resultCode, fullScreen, animated, tag));
    }

    /**
     * Asks for text: the keyboard alone (useFancyTextBox) or a dialog with title (as its message), OK and Cancel;
     * focusType and flags as InputDialogBuilder.toInputType, languageTags (comma separated, or
     * null) for the keyboard and the filter. The text reaches the engine through completeTextInput.
     */
    public void showTextInput(boolean useFancyTextBox, int focusType, int flags, boolean restrictInput, String title,
                              String defaultValue, int maxLength, String languageTags) {
        queueOnUiThread(true, () -> {
            InputDialogBuilder builder = new InputDialogBuilder(
                    useFancyTextBox, focusType, flags, restrictInput, title, defaultValue, maxLength,
                    languageTags != null ? LocaleList.forLanguageTags(languageTags) : null);
            if (builder.dialog instanceof TextInputDialogFragment) {
                ((TextInputDialogFragment) builder.dialog).activity = this;
            } else {
                ((TextInputDialog) builder.dialog).activity = this;
            }
            textInput = (TextInputCallbacks) builder.dialog;
            builder.dialog.show(getFragmentManager(), "TextInput");
        });
    }

    /** Asks the player to rate the game: "Yes" records HasReviewed and opens the store page. */
    public void askForReview() {
        queueOnUiThread(true, new ActivityAction(this, 7));
    }

    /** The game has loaded: the loading overlay goes. */
    public void hideLoadingOverlay() {
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        });
    }

    // ---- ui end ----

    // ---- devices ----

    /** Input devices: gamepads go to the engine, mouse and keyboard presence come here. */
    public FeralInputDeviceDetector inputDeviceDetector;
    /** Picks the phone's or a controller's vibrator for FeralVibration.instance. */
    public VibratorManager vibratorManager;
    public FeralAudioDeviceDetector audioDeviceDetector;
    public SystemUiVisibilityWatcher systemUiVisibilityWatcher;
    public FeralDisplayCutoutWatcher displayCutoutWatcher;
    public IntentCaptureReceiver batteryReceiver;
    public PowerSaveReceiver powerSaveReceiver;
    public LastIntentReceiver lastIntentReceiver;
    /** The engine's mouse cursor, its size (null: the bitmap's) and whether it stays inside the overlay. */
    public Bitmap cursorBitmap;
    public Rect cursorBounds;
    public boolean cursorClamp;
    /** The mouse overlay that draws the cursor, while a mouse is connected. */
    public MouseCaptureDialogFragment mouseOverlay;
    /** The engine's off-screen web view (ActivityAction 0 makes it, 13 drops it). */
    public FeralOffscreenWebView offscreenWebView;
    public boolean audioFocus;
    /** The latest battery, charger and power-save broadcasts, for the engine to read. */
    public Intent batteryIntent;
    public Intent receivedIntent;
    public Intent powerIntent;
    public boolean powerSaveMode;
    public int systemUiVisibility;
    /** The notch size the player calibrated (signed by side; 0: the cutout's own). */
    public int notchSizeOverride;

    public static native void nativeMouseConnected(boolean connected);
    public static native void nativeKeyboardConnected(boolean connected);
    public static native void nativeAudioDevicesChanged(boolean hasOutput, boolean hasInput);
    public static native void nativeSetAudioFocus(boolean focus);
    public static native void nativeSystemUiVisibilityChanged(int visibility);
    public static native void nativeSetSafeInsets(int left, int top, int right, int bottom);
    public static native void nativeSetNotchSizeOverride(int offset);

    /** Creates and registers the device parts; from onCreate, once the engine is set up. */
    public void startDevices() {
        FeralVibration.instance = new FeralVibration();
        // Enabled before updateVibrator, which starts the repeating amplitude task.
        FeralVibration.instance.enabled = true;
        vibratorManager = new VibratorManager(this, FeralVibration.instance);
        inputDeviceDetector = new FeralInputDeviceDetector(this);
        inputDeviceDetector.mouseCallbackActivity = this;
        inputDeviceDetector.keyboardCallbackActivity = this;
        inputDeviceDetector.vibratorManager = vibratorManager;
        vibratorManager.updateVibrator();
        audioDeviceDetector = new FeralAudioDeviceDetector(this, this);
        systemUiVisibilityWatcher = new SystemUiVisibilityWatcher(this);
        displayCutoutWatcher = new FeralDisplayCutoutWatcher(this);
        // Both watchers set the decor view's insets listener (the bars' one from API 31): one listener serves both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener((view, insets) -> displayCutoutWatcher.onApplyWindowInsets(view, systemUiVisibilityWatcher.onApplyWindowInsets(new WindowInsetsState(insets)).impl));
        }
        new ActivityAction(this, 6).run();
        batteryReceiver = new IntentCaptureReceiver(this);
        batteryIntent = registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        powerSaveReceiver = new PowerSaveReceiver(this);
        registerReceiver(powerSaveReceiver, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        // The state at start: no broadcast comes until it changes.
        powerSaveReceiver.onReceive(this, null);
        lastIntentReceiver = new LastIntentReceiver(this);
        IntentFilter charger = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        charger.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(lastIntentReceiver, charger, Context.RECEIVER_NOT_EXPORTED);
    }

    /** From onResume: input devices are listened to again (when the engine enabled tracking), and the motor's task runs. */
    public void resumeDevices() {
        if (inputDeviceDetector != null) {
            inputDeviceDetector.resumed = true;
            runOnUiThread(new DeferredUiTask(inputDeviceDetector, 3));
        }
        // pauseDevices dropped the repeating amplitude task that waveforms are timed by.
        FeralVibration.vibrate(0);
    }

    /** From onPause: input devices are dropped and the motor stops. */
    public void pauseDevices() {
        if (inputDeviceDetector != null) {
            inputDeviceDetector.resumed = false;
            runOnUiThread(new DeferredUiTask(inputDeviceDetector, 3));
        }
        FeralVibration.stopVibrate();
    }

    /** From onDestroy, before super.onDestroy: unregisters what startDevices registered. */
    public void stopDevices() {
        if (inputDeviceDetector == null) {
            return;
        }
        FeralVibration.stopVibrate();
        inputDeviceDetector.scheduler.executor.shutdownNow();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterAudioDeviceCallback(audioDeviceDetector);
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(powerSaveReceiver);
        unregisterReceiver(lastIntentReceiver);
    }

    /** Called off the UI thread when the first mouse connects: the overlay comes up. */
    public void onMouseConnected() {
        nativeMouseConnected(true);
        runOnUiThread(new ActivityAction(this, 1));
    }

    /** Called off the UI thread when the last mouse leaves: the overlay goes. */
    public void onMouseDisconnected() {
        nativeMouseConnected(false);
        runOnUiThread(new ActivityAction(this, 2));
    }

    public void onKeyboardConnected() {
        nativeKeyboardConnected(true);
    }

    public void onKeyboardDisconnected() {
        nativeKeyboardConnected(false);
    }

    /** A headset or external output, and a headset input, present or not. */
    public void onAudioDevicesChanged(boolean hasOutput, boolean hasInput) {
        nativeAudioDevicesChanged(hasOutput, hasInput);
    }

    public void setAudioFocus(boolean focus) {
        audioFocus = focus;
        nativeSetAudioFocus(focus);
    }

    /** The system bars' visibility (0 shown, 1 hidden, or the old visibility flags). */
    public void notifySystemUiVisibility(int visibility) {
        systemUiVisibility = visibility;
        nativeSystemUiVisibilityChanged(visibility);
    }

    /** Sends the safe insets around the display cutout to the engine. */
    public void updateWindowInsets() {
        WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        if (cutout == null) {
            nativeSetSafeInsets(0, 0, 0, 0);
        } else {
            nativeSetSafeInsets(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        }
    }

    /** The notch calibration's result: a signed size, 0 to use the cutout's own. */
    public void setNotchSizeOverride(int offset) {
        notchSizeOverride = offset;
        nativeSetNotchSizeOverride(offset);
    }

    // The engine's calls (from any thread): each posts its job to the UI thread.

    /** The engine's mouse cursor and its size (null: the bitmap's); shown while a mouse is connected. */
    public void setMouseCursor(Bitmap bitmap, Rect bounds) {
        cursorBitmap = bitmap;
        cursorBounds = bounds;
        runOnUiThread(new ActivityAction(this, 1));
    }

    public void setMousePosition(float x, float y) {
        runOnUiThread(new MouseOverlayPositioner(this, x, y));
    }

    /** Keeps the cursor inside the overlay, or not. */
    public void setMouseCursorClamp(boolean clamp) {
        cursorClamp = clamp;
        runOnUiThread(new ActivityAction(this, 15));
    }

    /** Lets the player calibrate the notch; the result comes to setNotchSizeOverride. */
    public void showNotchCalibration() {
        runOnUiThread(new ActivityAction(this, 5));
    }

    /** Lays the game out under the display cutout, or beside it. */
    public void setRenderUnderNotch(boolean renderUnderNotch) {
        getPreferences().edit().putBoolean("RenderUnderNotch", renderUnderNotch).apply();
        new ActivityAction(this, 14).run();
    }

    /** The off-screen web view: made 100x100, then loaded, messaged, resized, snapshot and dropped. */
    public void createOffscreenWebView() {
        runOnUiThread(new ActivityAction(this, 0));
    }

    public void loadOffscreenWebViewUrl(String url) {
        runOnUiThread(new WebViewMessageTask(this, url, 0));
    }

    public void postOffscreenWebViewMessage(String message) {
        runOnUiThread(new WebViewMessageTask(this, message, 1));
    }

    public void resizeOffscreenWebView(int width, int height) {
        runOnUiThread(new DialogOrResizeTask(this, width, height, 1));
    }

    /** Draws the view into a bitmap that reaches the engine's onCaptureDraw with requestId. */
    public void snapshotOffscreenWebView(int requestId) {
        runOnUiThread(new AlertDialogTask(this, requestId, 1));
    }

    public void releaseOffscreenWebView() {
        runOnUiThread(new ActivityAction(this, 13));
    }

    // ---- devices end ----
}
