// Stand-in for the Kontakt.io SDK's IBeaconRegion: the type of an iBeacon region
// (see BeaconRegion).
package com.kontakt.sdk.android.common.profile;

public interface IBeaconRegion {
}
