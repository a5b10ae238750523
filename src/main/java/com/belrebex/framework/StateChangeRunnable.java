package com.belrebex.framework;

/**
 * Hands the player's answer to the sync prompt to BackupSyncManager.onStateChanged, off the
 * dialog's callback.
 */
public final class StateChangeRunnable implements Runnable {
    public final BackupSyncManager manager;
    public final int value;

    public StateChangeRunnable(BackupSyncManager manager, int value) {
        this.manager = manager;
        this.value = value;
    }

    @Override
    public void run() {
        manager.onStateChanged(value);
    }
}
