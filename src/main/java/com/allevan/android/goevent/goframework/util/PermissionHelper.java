/*
 * Wraps the support library's runtime permission calls for one activity and routes each answer to
 * a listener keyed by request code. checkPermission either answers at once, or stores the listener
 * in a static map before asking the system. onRequestPermissionsResult, forwarded by the activity,
 * takes the listener back out. The listener's PermissionCode supplies the request code on every
 * path.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Runtime permission requests of an activity. The activity forwards its
 * onRequestPermissionsResult here, which answers the listener of the pending request with the
 * same request code.
 */
public class PermissionHelper {

    /**
     * Each constant fixes the request code that keys pendingRequests, so only one listener for
     * each constant can wait at a time.
     */
    public enum PermissionCode {
        LOCATION(1001);

        public final int requestCode;

        PermissionCode(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    /**
     * Receives the outcome of one permission request.
     */
    public static abstract class RequestPermissionListener {

        private final PermissionCode permissionCode;

        public RequestPermissionListener(PermissionCode permissionCode) {
            this.permissionCode = permissionCode;
        }

        public PermissionCode getPermissionCode() {
            return permissionCode;
        }

        public abstract void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantedResults);

        public abstract void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] refusedResults);

        /**
         * The system asks for a rationale before requesting again.
         */
        public abstract void moreExplanationsNeeded(String permission, int requestCode);
    }

    /**
     * A listener told only that the request is over, whatever its outcome.
     */
    public static abstract class SimpleRequestPermissionListener extends RequestPermissionListener {

        public SimpleRequestPermissionListener(PermissionCode permissionCode) {
            super(permissionCode);
        }

        /**
         * Called once whatever the outcome, including when a rationale is due, in which case no
         * system request is made.
         */
        public abstract void onRequestPermissions();

        @Override
        public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantedResults) {
            onRequestPermissions();
        }

        @Override
        public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] refusedResults) {
            onRequestPermissions();
        }

        @Override
        public void moreExplanationsNeeded(String permission, int requestCode) {
            onRequestPermissions();
        }
    }

    /**
     * Requests waiting for the user's answer, by request code. Kept across helper instances since
     * the result reaches a new one.
     */
    private static final SparseArray<RequestPermissionListener> pendingRequests = new SparseArray<>();

    private final FragmentActivity activity;

    private PermissionHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(FragmentActivity activity) {
        // A null activity gives a null helper, so callers must check the result before use.
        return activity == null ? null : new PermissionHelper(activity);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isPermissionGranted(String permission) {
        return isPermissionGranted(activity, permission);
    }

    public boolean shouldShowMoreExplanations(String permission) {
        // On the platform, this is true after an earlier refusal that did not block further
        // asking.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public void checkPermission(String permission, RequestPermissionListener listener) {
        // Shorthand that both checks for a rationale and requests when needed.
        checkPermission(permission, listener, true, true);
    }

    /**
     * Answers the listener at once when the permission is granted. Otherwise, with
     * checkExplanations and a rationale due, calls moreExplanationsNeeded; else, with
     * requestIfNeeded, shows the system request, or reports a refusal without it.
     */
    public void checkPermission(String permission, RequestPermissionListener listener, boolean checkExplanations, boolean requestIfNeeded) {
        int requestCode = listener.getPermissionCode().requestCode;
        String[] permissions = new String[]{permission};
        if (isPermissionGranted(permission)) {
            // A granted permission is answered synchronously and never enters pendingRequests.
            listener.onRequestPermissionsGranted(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        } else if (checkExplanations && shouldShowMoreExplanations(permission)) {
            listener.moreExplanationsNeeded(permission, requestCode);
        } else if (requestIfNeeded) {
            // The listener is stored before the dialog is requested. A second request with the
            // same code replaces the first listener, which then hears nothing.
            pendingRequests.put(requestCode, listener);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            // With requestIfNeeded false, the refusal is built here with PERMISSION_DENIED and no
            // dialog is shown.
            listener.onRequestPermissionsRefused(requestCode, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        }
    }

    public void requestLocationPermission(String permission, boolean checkExplanations, RequestPermissionListener listener) {
        // Always requests when needed; only the rationale check is left to the caller.
        checkPermission(permission, listener, checkExplanations, true);
    }

    /**
     * True while a request with the listener's code waits for the user.
     */
    public boolean isSamePermissionPopupIsAlreadyDisplayed(RequestPermissionListener listener) {
        // Keyed by code, so a different listener with the same PermissionCode also counts as
        // already displayed.
        return pendingRequests.get(listener.getPermissionCode().requestCode) != null;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RequestPermissionListener listener = pendingRequests.get(requestCode);
        if (listener == null) {
            // Codes with no stored listener, such as requests made elsewhere in the activity, are
            // ignored.
            return;
        }
        // The entry is removed before the callback, so the listener may start a new request with
        // the same code.
        pendingRequests.remove(requestCode);

        // An empty result array counts as refused. Otherwise every entry must be granted, so
        // {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onRequestPermissionsGranted(requestCode, permissions, grantResults);
        } else {
            listener.onRequestPermissionsRefused(requestCode, permissions, grantResults);
        }
    }
}
