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
     * 0 and 1 select the two drive-sync cases. Any other value makes run treat target as a
     * FeralOverlay.
     */
    public final int kind;
    public final Object target;
    /**
     * In case 0 this is passed to every syncEntry call. In case 1 it starts the progress dialog.
     * For an overlay, true shows it and false hides it.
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
                DriveSyncManager driveSync = activity.driveSync;
                // The lists are rebuilt and walked under the shared sync lock, so other holders of
                // syncLock never see them half rebuilt.
                synchronized (DriveSyncManager.syncLock)
                {
                    // pendingEntries is refilled from entries on every run. followUpEntries starts
                    // empty here and is drained after the loop.
                    driveSync.pendingEntries.clear();
                    driveSync.followUpEntries.clear();
                    driveSync.pendingEntries.addAll(driveSync.entries);
                    boolean connected = driveSync.connection.isConnected();
                    if (connected)
                    {
                        Iterator iterator = driveSync.requests.values().iterator();
                        if (iterator.hasNext())
                        {
                            if (iterator.next() == null)
                            {
                                throw null;
                            }
                            throw new ClassCastException();
                        }
                    }
                    driveSync.pendingEntries.size();
                    // size() is read again on each pass, so entries that syncEntry appends to
                    // pendingEntries are processed in the same run.
                    for (int i = 0; i < driveSync.pendingEntries.size(); i++)
                    {
                        driveSync.syncEntry(i, connected, flag);
                    }
                    // Follow-up entries are finished only after every pending entry has been
                    // synced.
                    for (SyncEntry entry : (ArrayList<SyncEntry>)driveSync.followUpEntries)
                    {
                        driveSync.finishEntry(entry);
                    }
                }
                break;
            }
            case 1 /* driveEndSync */:
            {
                FeralGameActivity activity = (FeralGameActivity)target;
                // This is cleared first. Unless the flag path below sets it again,
                // onDriveSyncFinished runs straight away.
                activity.driveSyncInProgress = false;
                if (activity.driveSync != null)
                {
                    if (flag)
                    {
                        activity.driveSyncInProgress = true;
                        activity.showProgressDialog(-1.0f, null, activity.getResources().getString(2131690325), null,
                            activity.getResources().getString(R.string.common_dialog_cancel), 1);
                        activity.scheduleAction(false, new ActivityAction(activity, 16));
                    }
                    DriveSyncManager driveSync = activity.driveSync;
                    ActivityAction onConnected = new ActivityAction(activity, 17);
                    new ConnectionTask(driveSync.connection.client).execute(onConnected);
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
                if (overlay.viewReady)
                {
                    if (flag)
                    {
                        // Any running animation is cancelled first, so a hide still in progress
                        // does not keep animating the same view.
                        overlay.contentView.animate().cancel();
                        overlay.prepareContent();
                        new OverlayShowAnimator(overlay, 0.0f, overlay.contentOffset);
                        overlay.opened = true;
                    }
                    else
                    {
                        new OverlayHideAnimator(overlay);
                        overlay.opened = false;
                    }
                }
                else if (!overlay.viewPending)
                {
                    overlay.opened = true;
                    overlay.attachOverlay();
                }
                break;
            }
        }
    }
}
