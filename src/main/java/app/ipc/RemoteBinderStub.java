package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for server-side binder stubs.
 * Depends on a subclassed implementation that dispatches each transaction code.
 */
abstract public class RemoteBinderStub extends Binder implements IInterface {

    /**
     * Attaches this object as local implementation of the interface.
     * @param interfaceDescriptor Token that incoming request parcels must carry.
     */
    protected RemoteBinderStub(String interfaceDescriptor) {this.attachInterface(this, interfaceDescriptor); }

    /**
     * Returns this binder.
     * @return Binder peering this
     */
    @Override
    public final IBinder asBinder() {return this;}

    /**
     * Dispatches a transaction to the matching functionality.
     * @param callCode The value that determines the requested functionality.
     * @param request Incoming request parcel
     * @param response Outgoing response parcel
     * @param flags Flags
     * @return Whether the transaction was handled
     */
    abstract protected boolean dispatchTransaction(int callCode, Parcel request, Parcel response, int flags);


    /**
     * Codes above LAST_CALL_TRANSACTION are first offered to the base Binder; if it does not handle them,
     * they are passed on to {@link #dispatchTransaction}. Other codes have their interface token checked first.
     * @param code The transaction code
     * @param request The data sent over by transact from the caller
     * @param reply The parcel to write the reply into
     * @param flags These are FLAG_ONEWAY or 0
     * @return Whether the transaction was handled
     * @throws RemoteException If the base Binder handling fails.
     */
    @Override
    public final boolean onTransact(int code, Parcel request, Parcel reply, int flags) throws RemoteException {

        // System transactions above LAST_CALL_TRANSACTION carry no interface token, so enforcing
        // one would reject them.
        if (code > IBinder.LAST_CALL_TRANSACTION) { //Above LAST_CALL_TRANSACTION: system transactions
            if (super.onTransact(code, request, reply, flags)) { //Only the base Binder super class can handle those,
                return true;
            }
        } else {
            // enforceInterface throws SecurityException on a mismatched token, so
            // dispatchTransaction never sees such a request.
            request.enforceInterface(this.getInterfaceDescriptor()); //We want that token validated
        }
        // This is also reached for system codes the base Binder declined. Those parcels have no
        // token, so dispatchTransaction must not read one for them.
        return this.dispatchTransaction(code, request, reply, flags); //We hand off to who inherit us.
    }
}
