// Stand-in for the Kontakt.io SDK's KontaktProximityManager, the proximity manager the app
// creates; it behaves as the stand-in ProximityManager.
package com.kontakt.sdk.android.manager;

import android.content.Context;

import com.kontakt.sdk.android.ble.manager.ProximityManager;

public class KontaktProximityManager extends ProximityManager {

    public KontaktProximityManager(Context context) {
        super(context);
    }
}
