package app.drive;

import app.support.GenericHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ListFoldersTask - Background worker for listing sub-folders within a DriveFolder.
 * <p>
 * Each result found by the query is returned as a {@link DriveFolder}.
 */
public final class ListFoldersTask implements Callable {
    public final DriveFolder folder;
    public final ArrayList queries;

    /**
     * @param folder  The parent DriveFolder to list sub-folders for.
     * @param queries List of Drive API query strings.
     */
    public ListFoldersTask(DriveFolder folder, ArrayList queries) {
        this.folder = folder;
        this.queries = queries;
    }

    /**
     * Executes the folder listing request against the Google Drive API.
     * <p>
     * This task uses {@link DriveFolder#listChildren}, which handles pagination,
     * and returns the results as an ArrayList, or null on failure.
     */
    @Override
    public final Object call() {
        ArrayList result;

        try {
            ArrayList results = new ArrayList();
            // Type 10 takes listChildren's default branch, building one DriveFolder per result
            // with this folder as parent.
            this.folder.listChildren(this.queries, new GenericHandler(this, 10, results, false));
            result = results;

        } catch (IOException e) {
            AtomicReference<SyncStatus> status = folder.status;

            final DriveService service = folder.service;
            // The error is recorded on the folder's status, and null is returned to the caller.
            status.set(service.toStatus(e));
            result = null;
        }

        return result;
    }
}
