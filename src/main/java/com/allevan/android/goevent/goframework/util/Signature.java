/*
 * Builds a signed, time-stamped credential for web service calls from the stored user id and a
 * secret given by the caller. The first two fields of the result are exactly the bytes that were
 * signed.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Authorization value of the app's web services: "&lt;user id&gt;:&lt;unix time&gt;:&lt;signature&gt;",
 * where the signature is the hex HMAC-SHA256, keyed with the shared secret, of
 * "&lt;user id&gt;:&lt;unix time&gt;". The user id is the gc_user_id of the app's preferences.
 */
public class Signature {

    public static String authenticationKey(Context context, String secret) {
        String userId = new SecureSharedPreferences(GOUtils.SHARED_PREFS, context).getString(GOUtils.getGcUserIdKey(), "");
        // Seconds since the epoch, truncated: 12345 ms gives 12.
        long timestamp = System.currentTimeMillis() / 1000L;
        String payload = userId + ":" + timestamp;
        return payload + ":" + hmacSha256(secret, payload);
    }

    private static String hmacSha256(String secret, String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x on a byte prints its unsigned value in two digits, so -1 becomes ff and 10
                // becomes 0a, and the 32-byte digest gives 64 characters.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Wrapped in an unchecked exception so callers need not handle
            // GeneralSecurityException.
            throw new IllegalStateException(e);
        }
    }
}
