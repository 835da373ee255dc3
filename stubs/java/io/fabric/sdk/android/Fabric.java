// Stand-in for Fabric, which starts the Crashlytics kit. It contacts nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    /** Starts Fabric with the kit; later calls keep the first start and return it. */
    public static synchronized Fabric with(Context context, Crashlytics crashlytics) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
