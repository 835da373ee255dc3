// Stand-in for the Deezer Android SDK's DialogListener: told how the Deezer login dialog ended.
package com.deezer.sdk.network.connect.event;

import android.os.Bundle;

public interface DialogListener {

    /** The user logged in; values holds what the login returned. */
    void onComplete(Bundle values);

    void onCancel();

    void onException(Exception exception);
}
