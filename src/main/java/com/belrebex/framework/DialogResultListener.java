/*
 * Handles a common dialog's result, with action, fixed at construction, choosing which dialog is
 * served. Each branch reads the pressed button or chosen option, writes preferences, and moves
 * startup, permission requests, the review prompt or drive sync along. Every branch returns false.
 */
package com.belrebex.framework;

import android.content.Intent;
import android.net.Uri;

import com.belrebex.framework.fragments.DialogActionListener;
import com.belrebex.framework.fragments.FeralCommonDialog;

public final class DialogResultListener implements DialogActionListener {
    public final int action;
    public final FeralGameActivity activity;

    public DialogResultListener(final FeralGameActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final boolean onDialogAction(final FeralCommonDialog dialog, final int button, final int choice, final Object[] args) {
        switch (this.action) {
            case 0: {
                // Choice 1 turns sync on. The preference records the user's answer before the
                // network check runs.
                boolean useDriveSync = choice == 1;
                activity.getPreferences().edit().putBoolean("UseDriveSaveSync", useDriveSync).apply();
                // A network type of 0 turns sync off for this run only, while the stored
                // preference stays true.
                if (useDriveSync && activity.getNetworkType() == 0) {
                    useDriveSync = false;
                }
                if (useDriveSync) {
                    activity.googlePlay.onDriveSyncEnabled();
                }
                // With sync off, sign-in counts as checked, and a startup that is waiting to
                // finish resumes through tryFinishStartup(true).
                if (!useDriveSync) {
                    activity.googleSignInChecked = true;
                    if (activity.finishPending) {
                        activity.tryFinishStartup(true);
                    }
                }
                return false;
            }
            case 1: {
                // Action 1 hands the button and choice straight to finishDialog.
                FeralGameActivity.finishDialog(this.activity, button, choice);
                return false;
            }
            case 2: {
                final byte[] cipherKey2 = FeralGameActivity.cipherKey;
                final FeralGameActivity activity2 = this.activity;
                // Button 1 requests read permission with request code 1. googlePlay hears of the
                // grant only when requestPermission returns true, but RequestedRead is stored as
                // true either way.
                if (button == 1) {
                    if (activity2.requestPermission(1, "android.permission.READ_EXTERNAL_STORAGE", "RequestedRead")) {
                        activity2.googlePlay.onReadPermissionGranted();
                    }
                    activity2.getPreferences().edit().putBoolean("RequestedRead", true).apply();
                    return false;
                }
                activity2.getClass();
                // Button 2 ends the process with status 1. Any other button does nothing.
                if (button == 2) {
                    System.exit(1);
                    return false;
                }
                return false;
            }
            case 3: {
                final byte[] cipherKey3 = FeralGameActivity.cipherKey;
                final FeralGameActivity activity3 = this.activity;
                // Same flow as action 2, but for write permission, using request code 2, the
                // RequestedWrite key and exit status 2.
                if (button == 1) {
                    if (activity3.requestPermission(2, "android.permission.WRITE_EXTERNAL_STORAGE", "RequestedWrite")) {
                        activity3.googlePlay.onWritePermissionGranted();
                    }
                    activity3.getPreferences().edit().putBoolean("RequestedWrite", true).apply();
                    return false;
                }
                activity3.getClass();
                if (button == 2) {
                    System.exit(2);
                    return false;
                }
                return false;
            }
            case 4: {
                // Same as the sync-off path of action 0: sign-in is marked as checked, and a
                // pending startup is resumed.
                activity.googleSignInChecked = true;
                if (activity.finishPending) {
                    activity.tryFinishStartup(true);
                    return false;
                }
                return false;
            }
            case 5: {
                // Button 1 records HasReviewed and opens this app's store page. setPackage limits
                // the intent to the com.android.vending package.
                if (button == 1) {
                    activity.getPreferences().edit().putBoolean("HasReviewed", true).apply();
                    final Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                    intent.setPackage("com.android.vending");
                    activity.startActivity(intent);
                    return false;
                }
                return false;
            }
            default: {
                // Any other action treats button 2 as cancelling drive sync: the cancelled flag is
                // set before finishDriveSync runs.
                if (button == 2) {
                    final BackupSyncManager driveConfig = activity.driveConfig;
                    driveConfig.cancelled = true;
                    driveConfig.appContext.finishDriveSync();
                    return false;
                }
                return false;
            }
        }
    }
}
