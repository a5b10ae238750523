package delegate;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import app.support.GenericHandler;
import com.belrebex.framework.BackupSyncManager;

/**
 * Kind 14 ends a sync pass once the downloads it queued are done, as the pass without downloads
 * does: unless cancelled, the archives are checked against the external copies, and when that
 * started nothing (no prompt), the pass is reported finished.
 */
public final class Delegate implements Continuation {
    public final Object inner;
    public final int kind;

    public Delegate(Object inner, int kind) {
        this.inner = inner;
        this.kind = kind;
    }

    @Override
    public Object then(Task task) {
        BackupSyncManager manager = (BackupSyncManager) ((GenericHandler) inner).holder;
        if (!manager.cancelled) {
            manager.checkEntries(true);
            if (!manager.started) {
                manager.appContext.finishDriveSync();
            }
        }
        return null;
    }
}
