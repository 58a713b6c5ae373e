package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for client-side proxies of a remote binder interface.
 * It provides helper methods for transacting data to the remote binder.
 */
public abstract class RemoteBinderProxy implements IInterface {

    private final IBinder remote;
    private final String interfaceDescriptor;

    /**
     * @param remote The remote binder to send data to.
     * @param interfaceDescriptor Written as interface token into every request parcel.
     */
    protected RemoteBinderProxy(IBinder remote, String interfaceDescriptor) {
        this.remote = remote;
        this.interfaceDescriptor = interfaceDescriptor;
    }

    /**
     * Submits the request to the remote binder and reads back a possible exception from the reply.
     * Both parcels are recycled afterwards.
     * @param transactionCode The transaction code.
     * @param request A parcel previously obtained from {@link #newRequestParcel()}.
     * @throws RemoteException If the transaction fails or the remote side reported an exception.
     */
    protected final void transactAndRead(int transactionCode, Parcel request) throws RemoteException {
        // Both parcels are recycled in the finally block, even on failure, so the caller must not
        // touch request after this call.
        Parcel response = Parcel.obtain();
        try {
            remote.transact(transactionCode, request, response, 0);
            // Rethrows an exception the remote side wrote into the reply, so a reply that carries
            // one never returns normally.
            response.readException();
        } finally {
            request.recycle();
            response.recycle();
        }
    }

    /**
     * Sends a oneway transaction without waiting for a reply.
     * The transaction code sent is always 1; failures are rethrown unchecked.
     */
    protected final void transactOneway(
            int transactionCode,
            Parcel request) {
        try {
            try {
                // The reply parcel is null because a oneway call returns without waiting. The
                // inner finally recycles request even when transact throws.
                remote.transact(1, request, null, IBinder.FLAG_ONEWAY);
            } finally {request.recycle();}
        } catch (Throwable thrown) {
            // Lets RemoteException leave without a throws clause. This call never returns, and the
            // throw statement is there only to satisfy the compiler.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Returns a parcel with the interface token written.
     * Typically you want to add more data after this, before sending with {@link #transactAndRead(int, Parcel)}
     * @return Parcel with interface token added
     */
    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        // The token must match the descriptor the stub enforces, or the stub rejects the request.
        request.writeInterfaceToken(interfaceDescriptor);
        return request;
    }

    /**
     * Returns the underlying remote IBinder.
     */
    @Override
    public final IBinder asBinder() {return this.remote;}

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged.
        throw (T) thrown;
    }
}
