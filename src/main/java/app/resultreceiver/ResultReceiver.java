/*
 * Wraps an IResultReceiver so a result callback can travel through a Parcel and come back as calls
 * to onReceiveResult. Writing to a Parcel creates a local CallbackReceiver binder on first use and
 * sends it; reading from a Parcel wraps the received binder with IResultReceiver.Stub.asInterface.
 */
package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    public static final Parcelable.Creator<ResultReceiver> CREATOR = new Parcelable.Creator<ResultReceiver>() {
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
    final Handler handler = null;
    IResultReceiver receiver;

    ResultReceiver(Parcel in) {
        this.receiver = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Synchronized so that concurrent writes create one CallbackReceiver and every parcel
        // carries the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new CallbackReceiver();
            }
            out.writeStrongBinder(this.receiver.asBinder());
        }
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    class CallbackReceiver extends IResultReceiver.Stub {
        CallbackReceiver() {
        }

        /**
         * Posts to handler when one is set; otherwise it calls onReceiveResult on the thread that
         * delivered send.
         */
        public void send(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run() {
            onReceiveResult(this.resultCode, this.resultData);
        }
    }
}
