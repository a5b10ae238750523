package app.binder;

import parcel.CallbackCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * CallbackHolder - A Parcelable that carries a Binder callback across process boundaries.
 *
 * <p>When written to a Parcel, a {@link CallbackStub} bound to this holder is created
 * on first use and its Binder is written. Incoming calls arrive at {@link #onResult}.
 */
public class CallbackHolder implements Parcelable {
    /**
     * Standard Parcelable CREATOR for reconstructing this object from a Parcel.
     */
    public static final Parcelable.Creator<CallbackHolder> CREATOR = new CallbackCreator(13);

    /**
     * Internal reference to the Binder interface.
     * During IPC, this is serialized as a Binder token.
     */
    public CallbackInterface binder;

    /**
     * Describes the kinds of special objects contained in this Parcelable's marshalled representation.
     * @return Always 0.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Writes the Binder object (Stub) to the Parcel.
     *
     * @param parcel The Parcel to write to.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Locking makes concurrent writes share one stub, so every parcel carries the same Binder
        // and all remote calls reach this holder.
        synchronized (this) {
            if (this.binder == null) {
                this.binder = new CallbackStub(this);
            }

            // Only a Binder reference is written; the receiving process gets a proxy to it.
            parcel.writeStrongBinder(this.binder.asBinder());
        }
    }

    /**
     * Does nothing by default; subclasses override it. The Bundle may be null.
     */
    public void onResult(int resultCode, Bundle resultData) {
    }
}
