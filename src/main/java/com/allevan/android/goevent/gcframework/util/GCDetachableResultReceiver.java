/*
 * Passes results sent to a ResultReceiver on to a listener that can be swapped or removed at any
 * time. The receiver object stays with the sender while listeners come and go.
 */
package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * A ResultReceiver that can outlive its listener: results go to the Receiver currently set, and
 * are dropped while none is (for example between an activity's destruction and its recreation).
 */
public class GCDetachableResultReceiver extends ResultReceiver {

    private static final String LOG_TAG = "GCDetachableReceiver";

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    /**
     * Only the most recently set listener receives results; setReceiver replaces any earlier one.
     */
    private Receiver receiver;

    public GCDetachableResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    public void clearReceiver() {
        receiver = null;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            // When a Handler was given to the constructor, this runs on that handler's thread.
            receiver.onReceiveResult(resultCode, resultData);
        } else {
            Log.w(LOG_TAG, "Dropping result " + resultCode + ": no receiver");
        }
    }
}
