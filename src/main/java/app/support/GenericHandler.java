/*
 * Serves as one callback object for licensing results, result forwarding and Drive task
 * continuations, with the type code choosing the behaviour. The meaning of payload and holder
 * depends on which callback fires: a LicenseService for denial, a ResultCallback for onResult, and
 * a DriveFolder or operation list plus a BackupSyncManager in then. Licensing outcomes hand an
 * ExpansionDownloadTask (code 0 on allow, 1 on denial) onward.
 */
package app.support;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import app.drive.DriveFolder;
import app.license.ExpansionDownloadTask;
import app.license.LicenseService;
import com.belrebex.framework.BackupSyncManager;
import data.sequence.ResultCallback;

import delegate.Delegate;

import java.util.ArrayList;
import java.util.Objects;

public class GenericHandler implements LicenseCheckerCallback, ResultCallback, Continuation {

    /**
     * The casts in each callback assume payload and holder were set to the matching types for this
     * code.
     */
    public int type;
    public Object payload;
    public Object holder;

    public GenericHandler(int type) {
        this.type = type;
    }

    public GenericHandler(Object payload, Object holder, int type) {
        this.type = type;
        this.payload = payload;
        this.holder = holder;
    }

    /**
     * The flag is ignored. Apart from argument order, this matches the three-argument constructor.
     */
    public GenericHandler(Object holder, int type, Object payload, boolean flag) {
        this.type = type;
        this.payload = payload;
        this.holder = holder;
    }

    /**
     * The download task runs on a new thread, so this callback returns at once.
     */
    @Override
    public void allow(int reason) {
        Thread thread = new Thread(new ExpansionDownloadTask(this, 0));
        thread.start();
    }

    @Override
    public void dontAllow(int reason) {
        ((LicenseService) holder).activity.onLicenseDenied(true, new ExpansionDownloadTask(this, 1));
    }

    /**
     * Application errors are handled as a denial with reason 0.
     */
    @Override
    public void applicationError(int errorCode) {
        dontAllow(0);
    }

    @Override
    public void onResult(Object value, String key) {
        ((ResultCallback) payload).onResult(value, key);
    }

    /**
     * Always returns null. Type 12 stores the folder; every other type treats payload as the
     * list of pending operations.
     */
    @Override
    public Object then(Task task) {
        switch (type) {
            case 12:
                // A null or empty folder id leaves storageClient unchanged.
                DriveFolder folder = (DriveFolder) payload;
                boolean success = folder.folderId != null
                        && !folder.folderId.isEmpty();
                if (success) {
                    ((BackupSyncManager) holder).storageClient = folder;
                }
                break;
            default:
                // Non-empty lists wait for their operations and chain a type 14 continuation. An empty list, unless
                // cancelled, runs checkEntries(true) and reports completion when not started.
                if (((ArrayList) payload).size() > 0) {
                    ((BackupSyncManager) holder).storageSession.combineTasks((ArrayList) payload).continueWith(new Delegate(this, 14));
                } else if (! ((BackupSyncManager)holder).cancelled){
                    ((BackupSyncManager) holder).checkEntries(true);
                    if (!(((BackupSyncManager) holder).started)) {
                        ((BackupSyncManager) holder).appContext.finishDriveSync();
                    }
                }
                return null;
        }
        return null;
    }

    /**
     * Fixes the type at 11. A null localResult throws NullPointerException carrying the given
     * message, while defaultResult may be null.
     */
    public GenericHandler(ResultCallback localResult, ResultCallback defaultResult) {
        type = 11;
        Objects.requireNonNull(localResult, "HTTP context");
        payload = localResult;
        holder = defaultResult;
    }

    @Override
    public String toString() {
        // Only type 11 prints its local and default callbacks. Every other type uses Object's
        // default text.
        switch (type) {
            case 11:
                return "[local: " + this.payload + "defaults: " + this.holder + "]";
            default:
                return super.toString();
        }
    }
}
