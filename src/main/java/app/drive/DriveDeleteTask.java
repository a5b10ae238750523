package app.drive;

import com.google.api.services.drive.Drive;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DriveDeleteTask - Background worker for deleting files from Google Drive.
 * <p>
 * This task executes a delete request to the Google Drive API using the
 * Drive file ID and records the result in the {@link DriveRequest} state.
 */
public final class DriveDeleteTask implements Callable {
    public final DriveRequest request;

    /**
     * @param request The DriveRequest containing the fileId to be removed.
     */
    public DriveDeleteTask(DriveRequest request) {
        this.request = request;
    }

    /**
     * Executes the file deletion request against the Google Drive API.
     * <p>
     * Upon successful deletion, the parent's cache entry is invalidated via
     * {@link DriveNode#forgetFile}.
     */
    @Override
    public final Object call() {
        AtomicReference<SyncStatus> status = request.status;

        final DriveService service = request.service;
        // Success is set first and replaced only on IOException.
        status.set(SyncStatus.Success);

        try {
            // Uses fileId, which stays null for requests built without one until a create task
            // sets it.
            Drive.Files.Delete delete = service.drive.files().delete(request.fileId);
            delete.execute();

            // The cache entry is removed only after the delete succeeds; on IOException it stays.
            request.parent.forgetFile(request.saveType, request.name);

        } catch (IOException e) {
            status.set(service.toStatus(e));
        }

        return null;
    }
}
