package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Resumes one entry once the app folder step ended: kind 0 uploads it again, kind 1 queries it
 * again; both only when the folder was found, so a failed step does not loop. Kind 2 opens the
 * entry's archive as the target of a download.
 */
public final class EntryTaskCallback implements Continuation, OutputStreamSupplier {
    public final BackupSyncManager manager;
    public final FileSyncEntry entry;
    public final int kind;

    public EntryTaskCallback(BackupSyncManager manager, FileSyncEntry entry, int kind) {
        this.manager = manager;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public Object then(Task task) {
        if (manager.storageClient != null) {
            if (kind == 0) {
                manager.uploadEntry(entry);
            } else {
                manager.startEntryTask(entry);
            }
        }
        return null;
    }

    @Override
    public OutputStream open() throws IOException {
        File target = new File(manager.activity.getFilesDir(), entry.filePath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(target);
    }
}
