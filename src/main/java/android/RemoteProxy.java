/*
 * Client-side binder helper: obtainParcel returns a parcel headed by the interface token, the
 * caller writes arguments into it, and transactAndRecycle sends it one-way and returns it to the
 * pool.
 */
package android;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }

    /** Sends a one-way transaction and recycles the parcel afterwards. */
    public final void transactAndRecycle(int code, Parcel parcel) throws RemoteException {
        try {
            // FLAG_ONEWAY with a null reply, so the call returns without waiting for the remote
            // side.
            this.binder.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
        }
        finally {
            // Runs even when transact throws; the parcel must not be used after this call.
            parcel.recycle();
        }

    }

    public final Parcel obtainParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }
}
