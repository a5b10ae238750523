package app.drive;

import com.android.billingclient.api.BillingResult;
import com.belrebex.framework.FeralGoogleBillingServices;
import com.belrebex.framework.FindAndConsumeTask;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/**
 * Serves two roles, chosen by which method is called. owner, context and event are cast to
 * different types in each role, so the constructor arguments must match the role used.
 */
public final class DriveSyncContinuation implements Continuation {
    public final Object owner;
    public final Object context;
    public final Object event;

    public DriveSyncContinuation(final Object owner, final Object context, final Object event) {
        this.owner = owner;
        this.context = context;
        this.event = event;
    }

    /**
     * Tells native code the consume completed only when the response code is 0, then drops pending
     * request 300 for the event task and starts the next pending request.
     */
    public void onConsumeResult(final BillingResult billingResult, final String purchaseToken) {
        final FeralGoogleBillingServices services = ((FindAndConsumeTask) this.owner).services;
        services.getBillingResultDebugMsg(billingResult);
        FeralGoogleBillingServices.nativeConsumePurchaseCompleted((String) this.context, purchaseToken, billingResult.responseCode == 0);
        services.removePendingRequest(300, (FindAndConsumeTask) this.event);
        services.executePendingRequest();
    }

    @Override
    public Object then(final Task task) {
        final DriveTaskRunner driveTaskRunner = (DriveService)this.owner;
        driveTaskRunner.getClass();
        final ArrayList list = new ArrayList();
        // On failure or a null result the listing failed, and so does this step, so the folder is
        // not deleted with its files.
        if (task.isSuccessful() && task.getResult() != null) {
            final String name = ((DriveNode)((ArrayList)this.context).get(0)).name;
            for (final DriveRequest driveRequest : (ArrayList<DriveRequest>)task.getResult()) {
                driveRequest.parent.forgetFile(driveRequest.saveType, driveRequest.name);
                // The old parent is saved before parent is pointed at the event folder, so the
                // move task still knows where the file came from.
                final DriveNode oldParent = driveRequest.parent;
                driveRequest.parent = (DriveNode)this.event;
                list.add(driveRequest.service.submitTask(new DriveMoveTask(driveRequest, oldParent)));
            }
        } else {
            throw new IllegalStateException("the folder could not be listed");
        }
        return driveTaskRunner.combineTasks(list);
    }
}
