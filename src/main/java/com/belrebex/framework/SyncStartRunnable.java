package com.belrebex.framework;

import android.content.res.Resources;

import com.belrebex.framework.fragments.FeralCommonDialog;

/**
 * Asks the player which save wins when the Drive copy differs from the local one. The answer goes
 * to BackupSyncManager.onDialogAction: 1 takes the Drive copy, 2 keeps the local one.
 */
public final class SyncStartRunnable implements Runnable {
    public final BackupSyncManager manager;

    public SyncStartRunnable(BackupSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        FeralGameActivity activity = manager.activity;
        Resources resources = activity.getResources();
        FeralCommonDialog.showDialog(activity, manager, resources.getString(R.string.drive_sync_conflict_title),
                activity.getGameString(R.string.drive_sync_conflict_message),
                resources.getString(R.string.drive_sync_conflict_cloud), resources.getString(R.string.drive_sync_conflict_local));
    }
}
