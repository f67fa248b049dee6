/*
 * Defines the Binder interface a browser uses to call back into the app. It pairs a local Stub,
 * which receives transactions, with a Proxy, which sends them. asInterface returns the local
 * object when the binder lives in this process and otherwise wraps the binder in a Proxy. Proxy
 * writes the interface token, the first argument and a flag-guarded Bundle, then transacts
 * one-way. onTransact checks the token and reads the arguments in the same order before
 * dispatching: transaction code 2 carries navigation events and code 3 extra callbacks.
 */
package app.customtabs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback side of the custom tabs Binder interface: the browser reports navigation events and
 * extra callbacks through it. ICustomTabsService sends it as callback.asBinder().
 */
public interface ICustomTabsCallback extends IInterface {
    void onNavigationEvent(int navigationEvent, Bundle extras) throws RemoteException;

    void extraCallback(String callbackName, Bundle args) throws RemoteException;

    abstract class Stub extends Binder implements ICustomTabsCallback {
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface finds it within
            // the same process. The same string is the token that every transaction checks.
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        public static ICustomTabsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface("android.support.customtabs.ICustomTabsCallback");
            // A binder from another process has no local interface, so its calls must be
            // marshalled through a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICustomTabsCallback)) {
                return new Proxy(obj);
            }
            return (ICustomTabsCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the arguments in the order Proxy writes them: the int or string, then a
         * flag-guarded Bundle. Both calls are one-way, so no reply is written.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle _arg1;
            switch (code) {
                case 2:
                    // Parcel.enforceInterface throws a SecurityException when the caller wrote a
                    // different token, so such a call never reaches onNavigationEvent.
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    int _arg0 = data.readInt();
                    // The flag Proxy.writeBundle wrote: a nonzero value means a Bundle follows,
                    // and 0 means the argument was null.
                    if (data.readInt() != 0) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onNavigationEvent(_arg0, _arg1);
                    return true;
                case 3:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String _name = data.readString();
                    if (data.readInt() != 0) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    extraCallback(_name, _arg1);
                    return true;
                // The framework's descriptor query, answered with the same string that
                // attachInterface registered.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("android.support.customtabs.ICustomTabsCallback");
                    return true;
                default:
                    // Codes other than 2, 3 and the descriptor query get Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICustomTabsCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onNavigationEvent(int navigationEvent, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsCallback");
                    _data.writeInt(navigationEvent);
                    writeBundle(_data, extras);
                    // FLAG_ONEWAY returns without waiting for the other side to run the call,
                    // which is why no reply parcel is passed.
                    this.remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws a RemoteException.
                    _data.recycle();
                }
            }

            public void extraCallback(String callbackName, Bundle args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsCallback");
                    _data.writeString(callbackName);
                    writeBundle(_data, args);
                    this.remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            // A nullable Bundle is written as a 1 flag followed by the Bundle, or as a lone 0.
            private static void writeBundle(Parcel parcel, Bundle bundle) {
                if (bundle != null) {
                    parcel.writeInt(1);
                    bundle.writeToParcel(parcel, 0);
                } else {
                    parcel.writeInt(0);
                }
            }
        }
    }
}
