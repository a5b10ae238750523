package app.drive;

import com.google.api.services.drive.Drive;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DeleteFolderTask - Background worker for removing a folder from Google Drive.
 * <p>
 * This task executes a delete request to the Google Drive API using the
 * Drive-assigned folderId.
 */
public final class DeleteFolderTask implements Callable {
    public final DriveFolder folder;

    /**
     * @param folder The local DriveFolder representing the folder to be deleted.
     */
    public DeleteFolderTask(DriveFolder folder) {
        this.folder = folder;
    }

    /**
     * Executes the folder deletion request against the Google Drive API.
     * <p>
     * Any IO error results in an updated SyncStatus on the folder object.
     */
    @Override
    public final Object call() {
        AtomicReference<SyncStatus> status = folder.status;
        final DriveService service = folder.service;

        // Success is set first and replaced only on IOException.
        status.set(SyncStatus.Success);

        try {
            // Needs folderId set. Neither this folder's caches nor its parent's folders map change
            // here.
            Drive.Files.Delete delete = service.drive.files().delete(folder.folderId);
            delete.execute();

        } catch (IOException e) {
            status.set(service.toStatus(e));
        }

        return null;
    }
}
