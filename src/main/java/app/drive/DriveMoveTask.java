package app.drive;

import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DriveMoveTask - Background worker for moving a Google Drive file between folders.
 * <p>
 * This task adds the request's current parent folder to the file and removes the
 * given previous folder, recording the result in the {@link DriveRequest}.
 */
public final class DriveMoveTask implements Callable {
    public final DriveRequest request;
    public final DriveNode oldParent;

    /**
     * @param request   The DriveRequest managing the file to be moved.
     * @param oldParent The DriveFolder the file is removed from.
     */
    public DriveMoveTask(DriveRequest request, DriveNode oldParent) {
        this.request = request;
        this.oldParent = oldParent;
    }

    /**
     * Executes the parent reassignment request against the Google Drive API.
     * <p>
     * The request's parent folder ID is added to the file's parents and the
     * previous folder ID is removed.
     */
    @Override
    public final Object call() throws IOException {
        AtomicReference<SyncStatus> status = request.status;

        final DriveService service = request.service;
        // Success is set first and replaced only on IOException.
        status.set(SyncStatus.Success);

        // Metadata without the parents list; parents are changed by the request itself
        File file = request.toDriveFile(false);

        try {
            // Adds the new parent and removes the old one in one request. Both nodes must be
            // DriveFolders with folder IDs set.
            file = service.drive.files().update(request.fileId, file)
                    .setAddParents(((DriveFolder)request.parent).folderId)
                    .setRemoveParents(((DriveFolder)this.oldParent).folderId)
                    .execute();

            // fileId is taken from the response. The parent folders' file caches are not touched
            // here.
            request.fileId = file.getId();

        } catch (IOException e) {
            status.set(service.toStatus(e));
            // The task fails too, so a merge keeps the folder the file did not leave.
            throw e;
        }

        return null;
    }
}
