/*
 * Holds a target object, a kind code and a boolean, and run() branches on the kind. Kind 0
 * rebuilds and walks the backup sync lists of the activity's BackupSyncManager while holding
 * BackupSyncManager.LOCK. Kind 1 ends a Drive sync step and starts another background pass. Every
 * other kind opens or closes a FeralOverlay. The target must be the type that the chosen branch
 * casts it to, or run() throws ClassCastException. The meaning of flag depends on the branch: it
 * is passed on to syncEntry, it asks for a progress dialog and an action 16 queue, or it chooses
 * open over close.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralOverlay;
import com.belrebex.framework.fragments.OverlayHideAnimator;
import com.belrebex.framework.fragments.OverlayShowAnimator;

import java.util.ArrayList;
import java.util.Iterator;

/* runs one of several actions on the target, selected by kind */
public final class DeferredAction implements Runnable
{
    /**
     * Picks the branch in run(): 0, 1, or any other value for the overlay branch.
     */
    public final int kind;
    public final Object target;
    /**
     * Its meaning depends on kind, as described in run().
     */
    public final boolean flag;

    public DeferredAction(Object target_, int kind_, boolean flag_)
    {
        target = target_;
        kind = kind_;
        flag = flag_;
    }

    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0 /* driveSync */:
            {
                FeralGameActivity activity = (FeralGameActivity)target;
                BackupSyncManager driveSync = activity.driveConfig;
                // The lists are rebuilt and walked under the shared sync lock, so other holders of
                // LOCK never see them half rebuilt.
                synchronized (BackupSyncManager.LOCK)
                {
                    // syncEntries is refilled from entries on every run. pendingEntries starts
                    // empty here and is drained after the loop.
                    driveSync.syncEntries.clear();
                    driveSync.pendingEntries.clear();
                    driveSync.syncEntries.addAll(driveSync.entries);
                    // The result of initDrive is passed as the connected argument to every
                    // syncEntry call below.
                    boolean connected = driveSync.storageSession.initDrive();
                    if (connected)
                    {
                        Iterator iterator = driveSync.taskResults.values().iterator();
                        if (iterator.hasNext())
                        {
                            if (iterator.next() == null)
                            {
                                throw null;
                            }
                            throw new ClassCastException();
                        }
                    }
                    // size() is read again on each pass, so entries that syncEntry appends to
                    // syncEntries are processed in the same run.
                    for (int i = 0; i < driveSync.syncEntries.size(); i++)
                    {
                        driveSync.syncEntry(i, connected, flag);
                    }
                    // Pending entries are finished only after every sync entry has been
                    // synced.
                    for (FileSyncEntry entry : (ArrayList<FileSyncEntry>)driveSync.pendingEntries)
                    {
                        driveSync.finishEntry(entry);
                    }
                }
                break;
            }
            case 1 /* driveEndSync */:
            {
                FeralGameActivity activity = (FeralGameActivity)target;
                // This is cleared first, and only the flag branch sets it back. So when
                // driveConfig is null or flag is false, onDriveSyncFinished runs in this same
                // call.
                activity.driveSyncInProgress = false;
                if (activity.driveConfig != null)
                {
                    if (flag)
                    {
                        activity.driveSyncInProgress = true;
                        activity.showProgressDialog(-1.0f, null, activity.getResources().getString(2131690325), null,
                            activity.getResources().getString(R.string.common_dialog_cancel), 1);
                        activity.queueOnUiThread(false, new ActivityAction(activity, 16));
                    }
                    BackupSyncManager driveSync = activity.driveConfig;
                    ActivityAction syncPass = new ActivityAction(activity, 17);
                    // The sync pass (action 17) runs on the storage session's executor whether or
                    // not flag is set. Only the progress dialog and the action 16 queue depend on
                    // flag.
                    new BackgroundRunner(driveSync.storageSession.executor).execute(syncPass);
                }
                if (!activity.driveSyncInProgress)
                {
                    activity.onDriveSyncFinished();
                }
                break;
            }
            default /* overlay */:
            {
                FeralOverlay overlay = (FeralOverlay)target;
                // A started overlay is animated at once. If it is not started, an open request
                // only marks it opened and calls ensureShown, and a close request does nothing.
                if (overlay.started)
                {
                    if (flag)
                    {
                        // Any contentView animation still running is cancelled before showOverlay
                        // and the show animator begin.
                        overlay.contentView.animate().cancel();
                        overlay.showOverlay();
                        new OverlayShowAnimator(overlay, 0.0f, overlay.backgroundAlpha);
                        overlay.overlayOpened = true;
                    }
                    else
                    {
                        new OverlayHideAnimator(overlay);
                        overlay.overlayOpened = false;
                    }
                }
                else if (flag && !overlay.shown)
                {
                    overlay.overlayOpened = true;
                    overlay.ensureShown();
                }
                break;
            }
        }
    }
}
