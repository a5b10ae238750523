package app.drive;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DriveCreateTask - Background worker for creating new files in a Google Drive folder.
 * <p>
 * This task sends a create request to the Google Drive API using the provided
 * file metadata and content, and registers the request in the parent
 * {@link DriveFolder}'s cache.
 */
public final class DriveCreateTask implements Callable {
    public final DriveRequest request;
    public final File file;
    public final FileContent content;

    /**
     * @param request The parent DriveRequest managing this file's state.
     * @param file    The Drive metadata object to be created.
     * @param content The file data to be uploaded.
     */
    public DriveCreateTask(DriveRequest request, File file, FileContent content) {
        this.request = request;
        this.file = file;
        this.content = content;
    }

    /**
     * Executes the file creation request against the Google Drive API.
     * <p>
     * Upon successful upload, the new Drive ID is stored in the request and the
     * parent folder's file cache is updated.
     */
    @Override
    public final Object call() {
        AtomicReference<SyncStatus> status = request.status;

        final DriveService service = request.service;
        // Success is set first and replaced only on IOException; callers read the result from
        // status.
        status.set(SyncStatus.Success);

        try {
            Drive.Files.Create create = service.drive.files().create(file, this.content);
            // New-file requests have a null fileId until this response fills it.
            request.fileId = create.execute().getId();
            file.toPrettyString();

            DriveFolder parentFolder = (DriveFolder) request.parent;

            // The key must match queryFiles, for example saveType "slot" and name "1.sav" give
            // "slot1.sav".
            parentFolder.files.put(request.saveType + request.name, request);

        } catch (IOException e) {
            status.set(service.toStatus(e));
        }

        return null;
    }
}
