package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.drive.DriveDownloadTask;
import app.drive.DriveRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles one storage query for a sync entry. The first returned file becomes the entry's source,
 * and any extra matches are deleted individually.
 */
public final class ResultCompleteListener implements OnCompleteListener {
    public final BackupSyncManager manager;
    public final FileSyncEntry entry;
    public final ArrayList pendingTasks;

    public ResultCompleteListener(BackupSyncManager manager, FileSyncEntry entry, ArrayList pendingTasks) {
        this.manager = manager;
        this.entry = entry;
        this.pendingTasks = pendingTasks;
    }

    @Override
    public void onComplete(Task task) {
        ArrayList result = (ArrayList) task.getResult();

        // A failed task, a null list or an empty list leaves the entry and changedAny untouched.
        if (task.isSuccessful() && result != null && result.size() > 0) {
            manager.changedAny = true;
            DriveRequest file = (DriveRequest) result.get(0);
            entry.source.holder = file;
            File localArchive = new File(manager.activity.getFilesDir(), entry.filePath);

            String etag = file.etag;

            // Only fetch when the local archive is missing or its stored tag differs
            if (!(localArchive.exists() && etag != null && Utilities.Files.readZipComment(localArchive).compareTo(etag) == 0)) {
                DriveRequest holder = (DriveRequest) entry.source.holder;
                EntryTaskCallback callback = new EntryTaskCallback(manager, entry, 2);

                DriveDownloadTask downloadTask = new DriveDownloadTask(holder, callback);
                StorageOperation operation = holder.service.submitTask(downloadTask);

                // The operation is added to the list the caller shares across all entries in this
                // sync pass.
                pendingTasks.add(operation);
            }

            // With a single result this loop is skipped. Otherwise every match after the first is
            // deleted.
            int i = 1;
            if (result.size() > i) {
                while (i < result.size()) {
                    ((DriveRequest)result.get(i)).delete();
                    i++;
                }
            }
        }
    }
}
