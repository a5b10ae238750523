/*
 * Base for nodes of a Drive folder tree, each holding its service, an atomic sync status, a name
 * and a parent link. ensureFolder chains background tasks that locate this node's folder. A
 * parentless node first resolves a parent and then runs ensureFolder again. Otherwise, matching
 * folders under the parent are listed, and SyncStepContinuation reuses, merges or creates the
 * folder from that listing.
 */
package app.drive;

import com.belrebex.framework.StorageOperation;
import com.belrebex.framework.StorageTask;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public abstract class DriveNode {
    public final DriveService service;
    public final AtomicReference<SyncStatus> status;
    public String name;
    public DriveNode parent;

    public DriveNode(final DriveService service, final DriveNode parent, final String name) {
        this.service = service;
        this.status = new AtomicReference<SyncStatus>(SyncStatus.Success);
        this.name = name;
        this.parent = parent;
    }

    public abstract void copyFrom(final DriveNode other);

    public final Task ensureFolder() {
        if (parent == null) {
            // A parentless node must be a DriveFolder or this cast throws. Mode 0 sets the parent
            // from the task result and calls ensureFolder again.
            final DriveFolder folder = (DriveFolder)this;
            return folder.service.submitTask(new CachedFileResult(folder, 2)).continueWithTask(new SyncStepContinuation(this, 0));
        }
        final DriveFolder parentFolder = (DriveFolder)parent;
        final AtomicReference<SyncStatus> status = parentFolder.status;
        // The parent's status is reset on each attempt because mode 1 reads it, and a Missing left
        // by an earlier call would otherwise block creation.
        status.set(SyncStatus.Success);
        StorageTask storageTask;
        // With no folderId there is nothing to list under, so the status becomes Missing and only
        // an empty task is chained.
        if (parentFolder.folderId == null) {
            status.set(SyncStatus.Missing);
            storageTask = parentFolder.service.submitTask(new EmptyTask());
        }
        else {
            final ArrayList<String> list = new ArrayList<String>();
            // A null or empty name adds no name clause, so every folder under the parent matches.
            // Backslashes are doubled before quotes are escaped, so a'b\c becomes a\'b\\c.
            if (name != null && !name.isEmpty()) {
                // Escape backslashes and quotes for the Drive query string
                list.add("name = '" + name.replace("\\", "\\\\").replace("'", "\\'") + "'");
            }
            list.add("mimeType = 'application/vnd.google-apps.folder'");
            storageTask = parentFolder.service.submitTask(new ListFoldersTask(parentFolder, list));
        }
        return storageTask.continueWithTask(new SyncStepContinuation(this, 1));
    }

    public abstract StorageOperation queryFiles(final String saveType, final String name);

    public abstract void forgetFile(final String saveType, final String name);
}
