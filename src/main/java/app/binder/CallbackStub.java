package app.binder;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * CallbackStub - Server-side (Stub) implementation for {@link CallbackInterface}.
 *
 * <p>This class handles incoming Binder transactions and forwards the single supported
 * call to its {@link CallbackHolder}. Nothing is written to the reply Parcel for that call.
 *
 * <p>Typical usage:
 * <pre>{@code
 * CallbackInterface binder = new CallbackStub(myCallbackInstance);
 * }</pre>
 */
public final class CallbackStub extends Binder implements CallbackInterface {

    public static final int DEFAULT_FLAGS = 0;

    /** The local implementation of the interface to handle the call. */
    public final CallbackHolder holder;

    /**
     * Constructs a new Stub bound to the provided holder.
     *
     * @param holder The object that will execute the incoming interface methods.
     */
    public CallbackStub(CallbackHolder holder) {
        this.holder = holder;
        // Registers this object under DESCRIPTOR, so a same-process caller that looks up this
        // descriptor gets this object directly instead of a proxy.
        this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Main entry point for incoming Binder calls from a remote Proxy.
     *
     * @param code The transaction ID identifying the method to call.
     * @param data Parcel containing the input arguments.
     * @param reply Parcel for reporting results.
     * @param flags Operation flags (e.g., {@link IBinder#FLAG_ONEWAY}).
     * @return true if the transaction was handled, false otherwise.
     * @throws RemoteException if the remote call fails.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Ensure the interface descriptor matches for all regular transaction codes
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            // This must run before any argument is read, because the caller writes the interface
            // token ahead of the arguments. If the token does not match, the call is rejected.
            data.enforceInterface(DESCRIPTOR);
        }

        // Handle system-level Binder requests
        if (code == INTERFACE_TRANSACTION) {
            // INTERFACE_TRANSACTION is outside the call range, so no token is read first. The
            // reply holds only the descriptor.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        switch (code) {
            // Incoming callback: an int followed by an optional Bundle.
            case FIRST_CALL_TRANSACTION: {
                int resultCode = data.readInt();
                // The read order must match the writer: a nonzero int flag means a Bundle follows,
                // and zero means null.
                Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;

                this.holder.onResult(resultCode, resultData);

                // Handled, with nothing written to reply.
                return true;
            }

            default: {
                // Codes not handled here go to the default Binder handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
