package app.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/**
 * Deletes every folder in the list except the first, which is kept as the merge target, once the
 * incoming task succeeded: a failed listing or move keeps them all. null is returned.
 */
public final class FolderBatchContinuation implements Continuation {
    public final ArrayList tasks;
    public final boolean parallel;

    public FolderBatchContinuation(final ArrayList tasks, final boolean parallel) {
        this.tasks = tasks;
        this.parallel = parallel;
    }

    @Override
    public final Object then(final Task task) {
        // A listing or move that failed keeps every folder, with the files still in it.
        if (!task.isSuccessful()) {
            return null;
        }
        // This local index starts at 1 to skip the first entry, and it shadows the parallel field.
        int parallel = 1;
        while (true) {
            final ArrayList tasks = this.tasks;
            if (parallel >= tasks.size()) {
                return null;
            }
            // Only when the flag is set does the delete get a follow-up DriveRequestInitializer
            // step.
            if (this.parallel) {
                final DriveNode driveNode = (DriveNode)tasks.get(parallel);
                ((DriveFolder)driveNode).files.clear();
                ((DriveFolder)driveNode).service.submitTask(new DeleteFolderTask((DriveFolder)driveNode)).continueWith(new DriveRequestInitializer((DriveFolder)driveNode, 2));
            }
            else {
                final DriveNode driveNode2 = (DriveNode)tasks.get(parallel);
                ((DriveFolder)driveNode2).files.clear();
                ((DriveFolder)driveNode2).service.submitTask(new DeleteFolderTask((DriveFolder)driveNode2));
            }
            ++parallel;
        }
    }
}
