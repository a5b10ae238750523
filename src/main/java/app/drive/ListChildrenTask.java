package app.drive;

import app.support.GenericHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * ListChildrenTask - Background worker for listing the files contained within a DriveFolder.
 * <p>
 * This task queries the Google Drive API using a set of search terms and
 * registers the discovered {@link DriveRequest} objects in the folder's cache.
 */
public final class ListChildrenTask implements Callable {
    public final DriveFolder folder;
    public final ArrayList queries;
    public final String saveType;
    public final String fileName;

    /**
     * @param folder   The DriveFolder whose children are to be listed.
     * @param queries  List of string-based filters to apply to the search.
     * @param saveType The category filter for the save data.
     * @param fileName The specific file name filter.
     */
    public ListChildrenTask(DriveFolder folder, ArrayList queries, String saveType, String fileName) {
        this.folder = folder;
        this.queries = queries;
        this.saveType = saveType;
        this.fileName = fileName;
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
            // Handler type 9 makes listChildren build DriveRequests. The handler holds this task,
            // so folder, saveType and fileName are in reach.
            this.folder.listChildren(this.queries, new GenericHandler(this, 9, results, false));
            // Results are returned only if every page succeeded. Requests cached before a failure
            // stay in folder.files.
            result = results;
        } catch (IOException e) {
            // Null signals failure. The folder's status is left unchanged here.
            result = null;
        }

        return result;
    }
}
