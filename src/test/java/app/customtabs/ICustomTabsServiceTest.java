/*
 * Checks ICustomTabsService.Stub.asInterface: a null binder gives null, a binder with a local
 * implementation gives that object back, and any other binder gets a proxy. The proxy's calls
 * reach a recording Binder that decodes each parcel and answers true, so the recorded strings show
 * the transaction code and the argument order the proxy writes.
 */
package app.customtabs;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ICustomTabsServiceTest {
    /**
     * Interface token that the proxy writes first and that enforceInterface checks on each call.
     */
    private static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

    /** A remote service: reads each call as the documented layout and answers true. */
    static class Remote extends Binder {
        final List<String> calls = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(DESCRIPTOR);
            String call = code + ":";
            // Code 2 carries only a long; codes 3 and 4 start with the callback binder, and code 4
            // goes on with the URL, the extras and the bundle list.
            if (code == 2) {
                call += data.readLong();
            } else {
                call += data.readStrongBinder();
                if (code == 4) {
                    // A nonzero int marks a parcelled Uri or Bundle that follows; zero stands for
                    // null.
                    call += " url=" + (data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null);
                    call += " extras=" + (data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data).getString("k") : null);
                    call += " others=" + data.createTypedArrayList(Bundle.CREATOR);
                }
            }
            calls.add(call);
            // No exception followed by 1 is what makes the proxy's call return true.
            reply.writeNoException();
            reply.writeInt(1);
            return true;
        }
    }

    @Test
    public void asInterfaceGivesNullLocalObjectOrProxyWritingTheDocumentedCalls() throws Exception {
        assertNull(ICustomTabsService.Stub.asInterface(null));

        Binder local = new Binder();
        ICustomTabsService service = new ICustomTabsService.Stub() {
            public boolean newSession(ICustomTabsCallback callback) { return false; }
            public boolean mayLaunchUrl(ICustomTabsCallback c, Uri u, Bundle e, List<Bundle> o) { return false; }
            public boolean warmup(long flags) { return false; }
            public android.os.IBinder asBinder() { return local; }
        };
        local.attachInterface(service, DESCRIPTOR);
        // With the interface attached, asInterface hands back the same object, so no parcel is
        // written.
        assertSame(service, ICustomTabsService.Stub.asInterface(local));

        Remote remote = new Remote();
        ICustomTabsService proxy = ICustomTabsService.Stub.asInterface(remote);
        assertSame(remote, proxy.asBinder());
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        assertTrue(proxy.warmup(7));
        assertTrue(proxy.newSession(null));
        assertTrue(proxy.mayLaunchUrl(null, Uri.parse("https://example.com"), extras, null));
        assertTrue(proxy.mayLaunchUrl(null, null, null, new ArrayList<>()));
        // A null callback reads back as a null binder, a null bundle list as null and an empty one
        // as [].
        assertEquals(List.of("2:7", "3:null", "4:null url=https://example.com extras=v others=null",
                "4:null url=null extras=null others=[]"), remote.calls);
    }
}
