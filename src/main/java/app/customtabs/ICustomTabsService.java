package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of a Binder interface. The descriptor string and transaction codes must match the
 * remote service exactly, or the remote side rejects the call.
 */
public interface ICustomTabsService extends IInterface {
    boolean newSession(ICustomTabsCallback callback) throws RemoteException;

    boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    abstract class Stub extends Binder implements ICustomTabsService {
        /**
         * Returns null for a null binder. An in-process object registered under the same
         * descriptor is returned directly, without parceling; any other binder is wrapped in a
         * Proxy.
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
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is sent as a null binder.
                    parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(3, parcel, parcel2, 0);
                    // Rethrows any exception the remote side reported before the result is read. A
                    // nonzero int means true.
                    parcel2.readException();
                    return parcel2.readInt() != 0;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                boolean z = true;
                try {
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // A nullable parcelable is written as a 1 flag followed by the object, or as a
                    // lone 0. The reader must check the flags in this same order.
                    if (url != null) {
                        parcel.writeInt(1);
                        url.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (extras != null) {
                        parcel.writeInt(1);
                        extras.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // A null list is written as length -1, which the reader can tell apart from an
                    // empty list.
                    parcel.writeTypedList(otherLikelyBundles);
                    this.remote.transact(4, parcel, parcel2, 0);
                    parcel2.readException();
                    if (parcel2.readInt() == 0) {
                        z = false;
                    }
                    return z;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public boolean warmup(long flags) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    parcel.writeLong(flags);
                    this.remote.transact(2, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt() != 0;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
