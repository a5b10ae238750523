package app.drive;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DriveUpdateTask - Background worker for updating Google Drive file content and metadata.
 * <p>
 * This task pushes new content and metadata to an existing file and records the
 * result in the {@link DriveRequest} object.
 */
public final class DriveUpdateTask implements Callable {
    public final DriveRequest request;
    public final File file;
    public final FileContent content;

    /**
     * @param request The parent DriveRequest managing this file.
     * @param file    The Drive metadata object containing updated properties.
     * @param content The file data to be uploaded.
     */
    public DriveUpdateTask(DriveRequest request, File file, FileContent content) {
        this.request = request;
        this.file = file;
        this.content = content;
    }

    /**
     * Executes the update request against the Google Drive API.
     * <p>
     * Upon success, the parent folder's cache entry is invalidated via
     * {@link DriveFolder#forgetFile} and then replaced with this request.
     */
    @Override
    public final Object call() {
        AtomicReference<SyncStatus> status = request.status;

        final String fileId = request.fileId;
        final String fileName = request.name;
        final String saveType = request.saveType;
        final DriveService service = request.service;
        // Success is set first and replaced only on IOException. call always returns null, so
        // callers read the outcome from request.status.
        status.set(SyncStatus.Success);

        try {
            Drive.Files.Update update = service.drive.files().update(fileId, file, this.content);
            // Adds the current parent folder in the same request. The parent must be a
            // DriveFolder, and the returned ID replaces fileId.
            request.fileId = update.setAddParents(((DriveFolder)request.parent).folderId).execute().getId();
            file.toPrettyString();

            // Drops the cached entry for this file, and the next lines store this request again
            // under the same key.
            request.parent.forgetFile(saveType, fileName);

            DriveFolder parentFolder = (DriveFolder) request.parent;
            parentFolder.files.put(saveType + fileName, request);

        } catch (IOException e) {
            status.set(service.toStatus(e));
        }

        return null;
    }
}
