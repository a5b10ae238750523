/*
 * Follow-up step for DriveNode.ensureFolder, with mode choosing the behaviour. Mode 0 takes the
 * parent resolved for a parentless node, attaches it and runs ensureFolder again. Any other mode
 * takes a folder listing and either creates the folder, or adopts the first match and merges the
 * rest into it.
 */
package app.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public final class SyncStepContinuation implements Continuation {
    public final int mode;
    public final DriveNode item;

    public SyncStepContinuation(final DriveNode item, final int mode) {
        this.mode = mode;
        this.item = item;
    }

    @Override
    public final Object then(final Task task) {
        switch (this.mode) {
            case 0: {
                item.getClass();
                // A null result leaves the parent unset and ends the chain with an empty task
                // instead of recursing again.
                if (task.getResult() != null) {
                    item.parent = (DriveNode)task.getResult();
                    return item.ensureFolder();
                }
                return item.service.submitTask(new EmptyTask());
            }
            default: {
                final SyncStatus status = item.parent.status.get();
                final DriveTaskRunner service = item.service;
                Task next = null;
                // Any status other than Success, such as Missing, skips both creation and merging
                // and falls through to an empty task.
                if (status == SyncStatus.Success) {
                    // A failed listing, a null result and an empty list all lead to creating a new
                    // folder.
                    if (!task.isSuccessful() || task.getResult() == null || ((ArrayList)task.getResult()).size() <= 0) {
                        final DriveFolder driveFolder = (DriveFolder)item;
                        next = driveFolder.service.submitTask(new CreateFolderTask(driveFolder));
                    }
                    else {
                        // The item takes over the first match through copyFrom, so an existing
                        // folder is reused rather than a new one being created.
                        item.copyFrom((DriveNode)((ArrayList)task.getResult()).get(0));
                        final ArrayList result = (ArrayList)task.getResult();
                        service.getClass();
                        final DriveNode first = (DriveNode)result.get(0);
                        final ArrayList<Task> list = new ArrayList<Task>();
                        // Query every further entry and move its files under the first one
                        for (int i = 1; i < result.size(); ++i) {
                            final Task queryTask = ((DriveNode)result.get(i)).queryFiles(null, null).continueWithTask(new DriveSyncContinuation(service, result, first));
                            queryTask.addOnFailureListener(new NoOpFailureListener());
                            list.add(queryTask);
                        }
                        // With three matches, two query-and-move tasks are combined. Only if that
                        // group succeeds are entries 1 and 2 deleted, and false skips the step
                        // that removes them from a parent map.
                        next = service.combineTasks(list).continueWith(new FolderBatchContinuation(result, false));
                    }
                }
                if (next == null) {
                    next = service.submitTask(new EmptyTask());
                }
                return next;
            }
        }
    }
}
