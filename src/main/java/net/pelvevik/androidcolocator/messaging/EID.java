/*
 * Holds the EID secret and the exponent k as a mutable value that is equal only when both fields
 * are equal.
 */
package net.pelvevik.androidcolocator.messaging;

import java.math.BigInteger;
import java.util.Objects;

/**
 * Ephemeral identifier settings: the 128-bit AES secret of the beacon and the rotation exponent k
 * (the identifier changes every 2^k seconds).
 */
public final class EID {

    /**
     * BigInteger equality compares values, so two separately built equal secrets match.
     */
    public BigInteger secret;
    /**
     * Boxed, so null means unset and is not equal to any number.
     */
    public Integer k;

    public EID() {
    }

    public EID(BigInteger secret, Integer k) {
        this.secret = secret;
        this.k = k;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EID)) return false;
        EID other = (EID) o;
        return Objects.equals(secret, other.secret) && Objects.equals(k, other.k);
    }

    @Override
    public int hashCode() {
        return Objects.hash(secret, k);
    }
}
