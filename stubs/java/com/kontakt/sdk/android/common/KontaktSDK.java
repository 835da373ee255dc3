// Stand-in for the Kontakt.io SDK's entry point KontaktSDK: initializing it keeps the application
// context and contacts nothing.
package com.kontakt.sdk.android.common;

import android.content.Context;

public final class KontaktSDK {

    private static Context applicationContext;

    private KontaktSDK() {
    }

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
