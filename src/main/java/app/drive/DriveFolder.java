package app.drive;

import com.belrebex.framework.StorageOperation;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import text.StringUtil;
import app.support.GenericHandler;

/**
 * DriveFolder - A node for a directory in Google Drive.
 *
 * <p>This node maintains a cache of child {@link DriveRequest} objects (files)
 * and sub-{@link DriveFolder} objects (directories), and runs asynchronous
 * queries for its contents.
 */
public final class DriveFolder extends DriveNode {
    public final DriveService service;

    /**
     * Google Drive's unique identifier for this folder. Null until the folder exists remotely.
     */
    public String folderId;

    /**
     * Cache of {@link DriveRequest} objects contained within this folder, keyed by save type
     * followed by name. Invalidated via {@link #forgetFile}.
     */
    public final HashMap files;

    /**
     * Map of sub-{@link DriveFolder} objects contained within this directory.
     */
    public final HashMap folders;

    /**
     * Standard constructor for a new folder.
     * @param service The service instance running the tasks.
     * @param parent The parent Drive folder (null for root).
     * @param name The folder name.
     */
    public DriveFolder(DriveService service, DriveNode parent, String name) {
        super(service, parent, name);

        this.service = service;
        // Stays null until CreateFolderTask sets it; while null, queryFiles makes no Drive call.
        this.folderId = null;
        this.files = new HashMap(10);
        this.folders = new HashMap(10);
    }

    /**
     * Constructor for an existing folder.
     * @param service The service instance.
     * @param folderId The Google folder ID.
     * @param parent The parent Drive folder.
     * @param name The folder name.
     */
    public DriveFolder(DriveService service, String folderId, DriveNode parent, String name) {
        super(service, parent, name);

        this.service = service;
        this.folderId = folderId;
        this.files = new HashMap(10);
        this.folders = new HashMap(10);
    }

    @Override
    public final void copyFrom(DriveNode other) {
        // Overwrites this folder's ID, name and parent with those of other. other must be a
        // DriveFolder or the cast throws.
        this.folderId = ((DriveFolder)other).folderId;
        this.name = other.name;
        this.parent = other.parent;
    }

    /**
     * Invalidates the local cache for a specific file.
     * Should be called after a file is updated or deleted to ensure the next
     * query fetches the new state.
     */
    @Override
    public final void forgetFile(String saveType, String name) {
        // StringUtil.concat yields the same string as saveType + name, the key the entry was put
        // under. An entry a query cached under its filters, such as a name-only query's, goes too.
        this.files.remove(StringUtil.concat(saveType, name));
        this.files.values().removeIf(cached -> name.equals(((DriveRequest)cached).name) && java.util.Objects.equals(saveType, ((DriveRequest)cached).saveType));
    }

    /**
     * Searches this folder for an existing file matching the given criteria.
     * <p>
     * If a matching {@link DriveRequest} object is found in the local cache, a
     * CachedFileResult operation is returned. Otherwise, a remote query is submitted.
     * If the folder has no folderId yet, an {@link EmptyTask} is submitted instead.
     *
     * @param saveType The category of the file.
     * @param name The name of the file.
     * @return A {@link StorageOperation} tracking the asynchronous search.
     */
    @Override
    public final StorageOperation queryFiles(String saveType, String name) {
        // With no ID there is nothing to put in the "in parents" clause, so an EmptyTask is
        // submitted instead.
        if (folderId == null) {
            return service.submitTask(new EmptyTask());
        }

        // Java concatenation turns null into "null", so saveType null and name "a" look up
        // "nulla".
        DriveRequest request = (DriveRequest)this.files.get(saveType + name);
        if (request != null) {
            return service.submitTask(new CachedFileResult(saveType, name, request));
        } else {
            ArrayList queries = new ArrayList();

            // Null or empty filters are dropped. With both dropped, the query returns every
            // non-trashed file in this folder.
            if (saveType != null && !saveType.isEmpty()) {
                // SAVE_TYPE is the key that toDriveFile writes.
                queries.add("appProperties has { key='SAVE_TYPE' and value='" + escapeQuery(saveType) + "'}");
            }
            if (name != null && !name.isEmpty()) {
                queries.add("name = " + "'" + escapeQuery(name) + "'");
            }

            return service.submitTask(new ListChildrenTask(this, queries, saveType, name));
        }
    }

    /**
     * Escapes a value for use inside a quoted Drive query string.
     */
    private static String escapeQuery(String value) {
        // Backslashes must be escaped before quotes, so "it's" becomes "it\'s". In the other order
        // the added backslash would be doubled again, giving "it\\'s".
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Performs a Drive API query to find children matching the queries.
     * Each result is passed on according to the handler's type.
     *
     * @param queries List of predicates (e.g. name = 'x') to filter the search.
     * @param handler Handler whose type selects how each result is stored.
     * @throws IOException If the Drive API call fails.
     */
    public final void listChildren(ArrayList queries, GenericHandler handler) throws IOException {
        StringBuilder query = new StringBuilder();
        Iterator iter = queries.iterator();

        while(iter.hasNext()) {
            String term = (String)iter.next();
            // Each term is wrapped in parentheses and joined with "and", for example "(name = 'a')
            // and (trashed = false) and ('ID' in parents)".
            query.append("(")
            .append(term)
            .append(") and ");
        }

        // Trashed files are always excluded. folderId is not escaped.
        query.append("(trashed = false)")
        .append(" and ")
        .append('(').append('\'').append(this.folderId).append('\'').append(" in parents)");

        String pageToken = null;

        do {
            // Each page repeats the same query with the previous page's token; the first page uses
            // null.
            Drive.Files.List request = this.service.drive.files()
            .list()
            .setSpaces("drive")
            .setOrderBy("modifiedTime desc")
            .setFields("nextPageToken, files(id,name,appProperties)")
            .setPageToken(pageToken)
            .setQ(query.toString());

            FileList files = request.execute();
            List<File> fileList = files.getFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    switch (handler.type) {
                        case 9: {
                            file.toPrettyString();

                            ListChildrenTask task = (ListChildrenTask) handler.holder;

                            DriveService service = task.folder.service;
                            String fileId = file.getId();
                            String name = file.getName();
                            // ETAG, SAVE_TYPE and LAST_SYNC are the keys toDriveFile writes. A file
                            // made elsewhere may have no appProperties at all.
                            java.util.Map<String, String> properties = file.getAppProperties() != null ? file.getAppProperties() : new HashMap<String, String>();
                            String etag = (String)properties.get("ETAG");
                            String saveType = (String)properties.get("SAVE_TYPE");
                            String lastSync = (String)properties.get("LAST_SYNC");

                            DriveRequest driveRequest = new DriveRequest(service, fileId, task.folder, name, etag, saveType, lastSync);
                            // Keyed by the query's filters, not by the file's own name and type.
                            // With several matches, the first (newest) stays cached.
                            task.folder.files.putIfAbsent(task.saveType + task.fileName, driveRequest);
                            ((ArrayList)handler.payload).add(driveRequest);
                            break;
                        }

                        // Any type other than 9 is treated as a folder listing, and the holder
                        // must be a ListFoldersTask.
                        default: {
                            file.toPrettyString();

                            ListFoldersTask task = (ListFoldersTask) handler.holder;

                            DriveService service = task.folder.service;
                            String folderId = file.getId();
                            DriveFolder driveFolder = new DriveFolder(service, folderId, task.folder, file.getName());
                            ((ArrayList)handler.payload).add(driveFolder);
                            break;
                        }
                    }
                }
            }

            // The loop ends once a page has no next page token.
            pageToken = files.getNextPageToken();

        } while(pageToken != null);
    }
}
