/*
 * Defines a one-method binder interface that delivers an int result code plus an optional Bundle,
 * with the usual Stub and Proxy pair. Stub registers itself under the interface token so
 * asInterface can return it directly within the same process, and onTransact unpacks incoming
 * calls into send. Proxy packs send into a one-way transaction in the same layout that onTransact
 * reads, so the two must change together.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    void send(int resultCode, Bundle resultData) throws RemoteException;

    abstract class Stub extends Binder implements IResultReceiver {
        /**
         * attachInterface makes queryLocalInterface on this binder return the Stub, which
         * asInterface relies on to skip the Proxy in the same process.
         */
        public Stub() {
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static IResultReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IResultReceiver)) {
                return new Proxy(obj);
            }
            return (IResultReceiver) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 carries send: enforceInterface rejects a parcel without the matching token, then
         * come the int code and a 1 or 0 flag saying whether a Bundle follows. Nothing is written
         * to reply, which matches the one-way send in Proxy. Unknown codes fall through to
         * Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle _arg1;
            switch (code) {
                case 1:
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int _arg0 = data.readInt();
                    if (data.readInt() != 0) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    send(_arg0, _arg1);
                    return true;
                // Answers the framework's descriptor query with the interface token.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IResultReceiver {
            public static IResultReceiver defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void send(int resultCode, Bundle resultData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    _data.writeInt(resultCode);
                    if (resultData != null) {
                        _data.writeInt(1);
                        resultData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // One-way call; falls back to the default implementation when the transaction fails
                    if (this.remote.transact(1, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        // transact returning true only means the one-way call was handed off, not
                        // that the receiver has run send.
                        return;
                    }
                    Stub.getDefaultImpl().send(resultCode, resultData);
                } finally {
                    _data.recycle();
                }
            }
        }

        public static IResultReceiver getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }
}
