/*
 * Declares a binder interface with three calls (starting a session with a callback, hinting a URL
 * that may be opened, and warming up the service) and a client side that turns each call into a
 * Parcel transaction. Stub.asInterface chooses between an object living in this process and a
 * Proxy that forwards over the IBinder. Each Proxy method writes the interface token first and
 * then its arguments in a fixed order. It sends a numbered transaction, rethrows any exception
 * reported by the remote side, and reads an int reply as the boolean result.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICustomTabsService extends IInterface {
    boolean newSession(ICustomTabsCallback callback) throws RemoteException;

    boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    abstract class Stub extends Binder implements ICustomTabsService {
        /**
         * Returns null for a null binder. When the binder belongs to this process and implements
         * the interface, it is returned as is, so calls skip parceling. Any other binder is
         * wrapped in a Proxy.
         */
        public static ICustomTabsService asInterface(IBinder service) {
            if (service == null) {
                return null;
            }
            IInterface queryLocalInterface = service.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICustomTabsService)) {
                return new Proxy(service);
            }
            return (ICustomTabsService) queryLocalInterface;
        }

        private static class Proxy implements ICustomTabsService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The receiving side must map code 3 to newSession and read the token and then
                    // the binder in this order; a mismatch would run a different method or misread
                    // the data.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool in finally, so a RemoteException from
                    // transact or readException does not leak them.
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Each nullable Parcelable is preceded by a 1 or 0 flag so the reader knows
                    // whether an object follows; for example, a null url writes only 0, and the
                    // extras flag comes next.
                    if (url != null) {
                        data.writeInt(1);
                        url.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // writeTypedList records the list length, or a null marker, before the items,
                    // so a null or empty list can still be read back.
                    data.writeTypedList(otherLikelyBundles);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean warmup(long flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
