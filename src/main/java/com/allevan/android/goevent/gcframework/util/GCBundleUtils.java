/*
 * Compares two bundles deeply. After checking that the key sets match, it walks the keys,
 * recursing into pairs of nested bundles and comparing every other value with Arrays.deepEquals.
 */
package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;

import java.util.Arrays;

/**
 * Bundle comparison.
 */
public class GCBundleUtils {

    /**
     * True when both bundles hold the same keys with equal values: nested bundles are compared
     * the same way and arrays element by element. Two null bundles are equal; a null and a
     * non-null one are not.
     */
    public static boolean areBundlesEqual(Bundle first, Bundle second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (!first.keySet().equals(second.keySet())) {
            return false;
        }
        for (String key : first.keySet()) {
            Object value = first.get(key);
            Object other = second.get(key);
            if (value instanceof Bundle && other instanceof Bundle) {
                if (!areBundlesEqual((Bundle) value, (Bundle) other)) {
                    return false;
                }
            } else if (!Arrays.deepEquals(new Object[]{value}, new Object[]{other})) {
                return false;
            }
        }
        return true;
    }
}
