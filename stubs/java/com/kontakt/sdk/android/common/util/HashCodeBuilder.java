// Stand-in for the Kontakt.io SDK's HashCodeBuilder: combines appended values into one hash code,
// so objects whose values are equal hash alike.
package com.kontakt.sdk.android.common.util;

public final class HashCodeBuilder {

    private int hash = 17;

    private HashCodeBuilder() {
    }

    public static HashCodeBuilder init() {
        return new HashCodeBuilder();
    }

    public HashCodeBuilder append(int value) {
        hash = 37 * hash + value;
        return this;
    }

    public int toHashCode() {
        return hash;
    }
}
