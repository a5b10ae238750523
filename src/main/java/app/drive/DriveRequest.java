package app.drive;

import android.util.ArrayMap;

import com.belrebex.framework.StorageOperation;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DriveRequest - Holds the metadata of a single save file on Google Drive.
 *
 * <p>Instances of this class are passed to {@link DriveService} tasks. Note that
 * several fields are mutable and updated by those tasks during asynchronous execution.
 */
public final class DriveRequest {
    /** The name of the app file. */
    public final String name;

    /** The Google Drive file ID. */
    public String fileId;

    /** The current status of the request, updated by the service. */
    public final AtomicReference<SyncStatus> status;

    /** The type of save data. */
    public final String saveType;

    /** The etag of the Drive file. */
    public String etag;

    /** The value of the LAST_SYNC app property, may be null. */
    public final String lastSync;

    /** The parent Drive folder. */
    public DriveNode parent;

    /** The service handling this request. */
    public DriveService service;

    /**
     * Primary constructor for a new request instance.
     *
     * @param parent   The parent Drive folder.
     * @param name     File name.
     * @param etag     The file's etag.
     * @param saveType The save type.
     * @param lastSync The time of last sync.
     */
    public DriveRequest(DriveNode parent, String name, String etag, String saveType, String lastSync) {
        // Starts as Success. Each task resets it to Success and overwrites it only on IOException.
        this.status = new AtomicReference(SyncStatus.Success);

        this.etag = etag;
        this.saveType = saveType;
        this.name = name;
        this.parent = parent;
        this.lastSync = lastSync;
    }

    /**
     * Constructor for files that do not exist in Google Drive yet.
     * @param service The Drive service instance.
     * @param parent The parent Drive folder.
     * @param name The file name.
     * @param etag The file's etag
     * @param saveType The save type.
     * @param lastSync The time of last sync.
     */
    public DriveRequest(DriveService service, DriveNode parent, String name, String etag, String saveType, String lastSync) {
        // The five-argument constructor leaves service and fileId null; this one sets service.
        this(parent, name, etag, saveType, lastSync);
        this.service = service;
        // A null fileId marks a file not yet on Drive; a create task fills it in.
        this.fileId = null;
    }

    /**
     * Constructor for existing files where the ID is already known.
     * @param service The Drive service instance.
     * @param fileId The Google Drive file ID.
     * @param parent The parent Drive folder.
     * @param name The file name.
     * @param etag The file's etag
     * @param saveType The save type.
     * @param lastSync The time of last sync.
     */
    public DriveRequest(DriveService service, String fileId, DriveFolder parent, String name, String etag, String saveType, String lastSync) {
        // The parent must be a DriveFolder here, since tasks cast parent to read its folderId.
        this(parent, name, etag, saveType, lastSync);
        this.service = service;
        this.fileId = fileId;
    }

    /**
     * Queues a deletion task for this request with the DriveService.
     * @return A StorageOperation tracking the deletion.
     */
    public final StorageOperation delete() {
        DriveDeleteTask task = new DriveDeleteTask(this);
        // Always queues a DriveDeleteTask. Needs service, which the five-argument constructor
        // leaves null.
        return this.service.submitTask(task);
    }

    /**
     * Converts this request's metadata into a Google Drive File object
     * suitable for API transmission.
     *
     * @param forCreate If true and a parent is set, the parent folder is added to the parents list.
     * @return A populated {@link File} instance.
     */
    public final File toDriveFile(boolean forCreate) {
        File metadata = new File();
        ArrayMap<String, String> appProperties = new ArrayMap();

        // ETAG and SAVE_TYPE are always put, even when null. listChildren reads back these same
        // keys.
        appProperties.put("ETAG", this.etag);
        appProperties.put("SAVE_TYPE", this.saveType);

        // LAST_SYNC is added only when present, so files without it have no such key.
        if (this.lastSync != null) {
            appProperties.put("LAST_SYNC", this.lastSync);
        }

        metadata.setAppProperties(appProperties);
        metadata.setName(this.name);

        // Drive updates change parents through add and remove parameters, so the list is sent only
        // on create. The parent must be a DriveFolder.
        if (this.parent != null && forCreate) {
            ArrayList<String> parents = new ArrayList();
            parents.add(((DriveFolder)this.parent).folderId);

            metadata.setParents(parents);
        }

        return metadata;
    }
}
