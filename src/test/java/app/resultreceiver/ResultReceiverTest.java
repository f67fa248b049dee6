/*
 * Round-trips a ResultReceiver through a Parcel and checks that send on the read-back receiver
 * reaches onReceiveResult, both in the same process and through a proxy.
 */
package app.resultreceiver;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiverTest {

    @Test
    public void receiverReadBackFromParcelDeliversSendToOnReceiveResult() throws Exception {
        Parcel empty = Parcel.obtain();
        // Writing a null binder makes the constructor leave receiver null until writeToParcel
        // needs one.
        empty.writeStrongBinder(null);
        empty.setDataPosition(0);
        Bundle[] got = new Bundle[1];
        int[] code = new int[1];
        ResultReceiver receiver = new ResultReceiver(empty) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                got[0] = resultData;
            }
        };
        assertNull(receiver.receiver);

        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The read-back receiver's send delivers before it returns, as the assertions right after
        // it show.
        ResultReceiver copy = ResultReceiver.CREATOR.createFromParcel(parcel);
        Bundle data = new Bundle();
        data.putString("k", "v");
        copy.receiver.send(5, data);
        assertEquals(5, code[0]);
        assertEquals("v", got[0].getString("k"));

        // From another process the binder reads back as a Proxy, whose send reaches the Stub.
        IResultReceiver.Stub stub = (IResultReceiver.Stub) receiver.receiver;
        // Has no attached interface, so asInterface must build a Proxy; each transaction is passed
        // straight to the Stub.
        android.os.Binder remote = new android.os.Binder() {
            @Override
            protected boolean onTransact(int c, Parcel d, Parcel r, int flags) throws android.os.RemoteException {
                return stub.transact(c, d, r, flags);
            }
        };
        IResultReceiver proxy = IResultReceiver.Stub.asInterface(remote);
        assertNotSame(stub, proxy);
        proxy.send(9, null);
        assertEquals(9, code[0]);
        // A null Bundle crosses the transaction as null.
        assertNull(got[0]);
    }
}
