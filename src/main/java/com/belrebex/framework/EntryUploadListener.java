package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.FileContent;

import app.drive.DriveCreateTask;
import app.drive.DriveFolder;
import app.drive.DriveRequest;
import app.drive.DriveUpdateTask;
import app.drive.SyncStatus;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads an entry's new archive ("<archive>.tmp") once the query for its Drive file ended: the
 * file found is updated, else a new one is made. The archive's zip comment goes up as its ETAG, so
 * a later pass sees the two as equal. After a good upload the archive is promoted (finishEntry); a
 * failed query or upload leaves it for the next pass.
 */
public final class EntryUploadListener implements OnCompleteListener {
    public final BackupSyncManager manager;
    public final FileSyncEntry entry;
    public final DriveFolder client;

    public EntryUploadListener(BackupSyncManager manager, FileSyncEntry entry, DriveFolder client) {
        this.manager = manager;
        this.entry = entry;
        this.client = client;
    }

    @Override
    public void onComplete(Task task) {
        ArrayList found = (ArrayList) task.getResult();
        if (!task.isSuccessful() || found == null) {
            return;
        }
        File temp = new File(manager.activity.getFilesDir(), entry.filePath + ".tmp");
        String tag = Utilities.Files.readZipComment(temp);
        FileContent content = new FileContent("application/zip", temp);
        final DriveRequest request;
        StorageOperation upload;
        if (found.size() > 0) {
            request = (DriveRequest) found.get(0);
            request.etag = tag;
            upload = request.service.submitTask(new DriveUpdateTask(request, request.toDriveFile(false), content));
        } else {
            request = new DriveRequest(client.service, client, (String) entry.source.payload, tag, "", String.valueOf(System.currentTimeMillis()));
            upload = request.service.submitTask(new DriveCreateTask(request, request.toDriveFile(true), content));
        }
        upload.addOnCompleteListener(done -> {
            if (request.status.get() == SyncStatus.Success) {
                entry.source.holder = request;
                manager.finishEntry(entry);
            }
        });
    }
}
