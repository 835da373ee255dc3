/*
 * AudioUtils.getStreamingServiceListener hands this only to DeezerServiceOnConnectListener; the
 * other services' listeners never receive it.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.os.Bundle;

/**
 * Result of connecting a streaming-service account (Deezer login): onComplete with the values of
 * the login dialog (its "status"), or onError.
 */
public interface AudioServiceConnectionListener {

    void onComplete(Bundle result);

    void onError();
}
