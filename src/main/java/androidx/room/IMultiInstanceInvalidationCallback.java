/*
 * Defines a Binder interface whose one call carries an array of strings to another process without
 * waiting for a reply. Stub is the receiving side. It registers itself under DESCRIPTOR, answers
 * descriptor queries, and on FIRST_CALL_TRANSACTION reads the array and passes it to
 * onInvalidation. Proxy is the sending side. It writes the descriptor token and the array into a
 * parcel and sends it one-way to the wrapped IBinder. Both sides must agree on DESCRIPTOR and on
 * FIRST_CALL_TRANSACTION as the code for onInvalidation.
 */
package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMultiInstanceInvalidationCallback extends IInterface {
    /**
     * The replace turns each '$' into '.', giving the dotted interface name that serves as the
     * token Proxy writes and Stub checks.
     */
    public static final String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

    public void onInvalidation(String[] strings) throws RemoteException;

    public static abstract class Stub extends Binder implements IMultiInstanceInvalidationCallback {
        public Stub() {
            attachInterface(this, IMultiInstanceInvalidationCallback.DESCRIPTOR);
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IMultiInstanceInvalidationCallback.DESCRIPTOR;
            // Only codes in the user call range carry a token; enforceInterface rejects a parcel
            // whose leading token does not match DESCRIPTOR.
            if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION))
                data.enforceInterface(descriptor);
            // interface descriptor query
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            // This is the single code that maps to onInvalidation; nothing is written to reply
            // because the sender uses a one-way transaction.
            if (code == IBinder.FIRST_CALL_TRANSACTION) {
                String[] strings = data.createStringArray();
                ((e_2$b) this).onInvalidation(strings);
                return true;
            }
            // Any other code, including system codes such as ping, falls through to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side proxy. It turns onInvalidation into a Binder transaction on the remote object.
         */
        public static final class Proxy implements IMultiInstanceInvalidationCallback {
            public final IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void onInvalidation(String[] strings) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(IMultiInstanceInvalidationCallback.DESCRIPTOR);
                    parcel.writeStringArray(strings);
                    // FLAG_ONEWAY: the reply parcel is null and transact returns without
                    // waiting for the remote handler.
                    this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    parcel.recycle();
                }
            }
        }
    }
}
