// Stand-in for the Kontakt.io SDK's entry point KontaktSDK: initializing it contacts nothing.
package com.kontakt.sdk.android.common;

import android.content.Context;

public final class KontaktSDK {

    private KontaktSDK() {
    }

    public static void initialize(Context context) {
    }
}
