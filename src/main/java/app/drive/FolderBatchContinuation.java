package app.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/**
 * Deletes every folder in the list except the first, which is kept as the merge target, once the
 * incoming task succeeded: a failed listing or move keeps them all. null is returned.
 */
public final class FolderBatchContinuation implements Continuation {
    public final ArrayList folders;
    public final boolean removeFromParent;

    public FolderBatchContinuation(final ArrayList folders, final boolean removeFromParent) {
        this.folders = folders;
        this.removeFromParent = removeFromParent;
    }

    @Override
    public final Object then(final Task task) {
        // A listing or move that failed keeps every folder, with the files still in it.
        if (!task.isSuccessful()) {
            return null;
        }
        // The index starts at 1 to skip the first entry.
        int i = 1;
        while (true) {
            if (i >= folders.size()) {
                return null;
            }
            // Only when the flag is set does the delete get a follow-up DriveRequestInitializer
            // step, which takes the folder out of its parent's folder map.
            if (this.removeFromParent) {
                final DriveNode driveNode = (DriveNode)folders.get(i);
                ((DriveFolder)driveNode).files.clear();
                ((DriveFolder)driveNode).service.submitTask(new DeleteFolderTask((DriveFolder)driveNode)).continueWith(new DriveRequestInitializer((DriveFolder)driveNode, 2));
            }
            else {
                final DriveNode driveNode = (DriveNode)folders.get(i);
                ((DriveFolder)driveNode).files.clear();
                ((DriveFolder)driveNode).service.submitTask(new DeleteFolderTask((DriveFolder)driveNode));
            }
            ++i;
        }
    }
}
