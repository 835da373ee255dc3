// Stand-in for Fabric, which starts the Crashlytics kit. It contacts nothing: it keeps the
// application context and the kit it is started with.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private static Fabric instance;

    private final Context context;
    private final Crashlytics crashlytics;

    private Fabric(Context context, Crashlytics crashlytics) {
        this.context = context;
        this.crashlytics = crashlytics;
    }

    /** Starts Fabric with the kit; later calls keep the first start and return it. */
    public static synchronized Fabric with(Context context, Crashlytics crashlytics) {
        if (instance == null) {
            instance = new Fabric(context.getApplicationContext(), crashlytics);
        }
        return instance;
    }

    @Override
    public String toString() {
        return "Fabric(context=" + context.getPackageName() + ", kit=" + crashlytics + ")";
    }
}
