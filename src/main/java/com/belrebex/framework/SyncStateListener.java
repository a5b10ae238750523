package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Goes on with a sync pass after a step it waited for: kind 0 the app folder step, kind 1 the
 * pending operations. The pass starts again when the folder is known; else, or when it cannot
 * start, the pass ends.
 */
public final class SyncStateListener implements OnCompleteListener {
    public final BackupSyncManager manager;
    public final int kind;

    public SyncStateListener(BackupSyncManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task task) {
        if (manager.storageClient == null || !manager.startSync()) {
            manager.appContext.finishDriveSync();
        }
    }
}
