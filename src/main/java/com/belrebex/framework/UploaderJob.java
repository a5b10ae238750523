/*
 * Packs a target, a payload and a kind, so that one object can be handed either to a dialog or to
 * a synchronization guard.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.DialogActionListener;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import app.support.BillingOwner;

import java.util.HashMap;

// kind selects the Uploader critical section; as a dialog listener, target is a BillingOwner and payload a purchase token
public final class UploaderJob implements DialogActionListener, SynchronizationGuard.CriticalSection {
    public final int kind;
    public final Object target;
    public final Object payload;

    public UploaderJob(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Any dialog action, whatever its id, value or args, closes the pending purchase named by the
     * token. kind is not consulted and false is returned.
     */
    @Override // com.belrebex.framework.fragments.DialogActionListener
    public boolean onDialogAction(FeralCommonDialog dialog, int actionId, int value, Object[] args) {
        ((FeralGoogleBillingServices) ((BillingOwner) this.target).billingServices).onPendingPurchasesClose((String) this.payload);
        return false;
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public Object execute() {
        // Kind 1 passes the payload to Uploader.e as an Iterable. Every other kind, 0 included,
        // passes it to Uploader.h as a HashMap, and a payload of the wrong type fails the cast.
        switch (this.kind) {
            case 1:
                return Uploader.e((Uploader) this.target, (Iterable) this.payload);
            default:
                return Uploader.h((Uploader) this.target, (HashMap) this.payload);
        }
    }
}
