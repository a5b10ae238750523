package app.drive;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * CreateFolderTask - Background worker for creating a new folder on Google Drive.
 * <p>
 * Upon successful creation, the task stores the generated folderId in the
 * local {@link DriveFolder} object.
 */
public final class CreateFolderTask implements Callable {
    public final DriveFolder folder;

    /**
     * @param folder The local DriveFolder to be created in the cloud.
     */
    public CreateFolderTask(DriveFolder folder) {
        this.folder = folder;
    }

    /**
     * Executes the folder creation request against the Google Drive API.
     * <p>
     * Uses the 'application/vnd.google-apps.folder' mime type so the
     * file is created as a folder.
     */
    @Override
    public final Object call() {
        AtomicReference<SyncStatus> status = folder.status;
        final DriveService service = folder.service;
        // Success is set first and replaced only on IOException.
        status.set(SyncStatus.Success);

        File fileMetadata = new File();
        fileMetadata.setName(folder.name);
        // Drive treats a file with this mime type as a folder.
        fileMetadata.setMimeType("application/vnd.google-apps.folder");

        // The parent's folderId must already be set. Otherwise a null ID goes into the parents
        // list, so parents must be created first.
        if (folder.parent != null) {
            ArrayList<String> parents = new ArrayList();
            parents.add(((DriveFolder)folder.parent).folderId);
            fileMetadata.setParents(parents);
        }

        try {
            fileMetadata.toPrettyString();
            Drive.Files.Create create = service.drive.files().create(fileMetadata);
            File file = create.execute();

            if (file != null) {
                folder.folderId = file.getId();

            } else {
                // A null response goes to the same catch. It is not an HTTP error, so toStatus
                // maps it to GenericError.
                throw new IOException("Folder creation returned null");
            }

        } catch (IOException e) {
            status.set(service.toStatus(e));
        }

        return null;
    }
}
