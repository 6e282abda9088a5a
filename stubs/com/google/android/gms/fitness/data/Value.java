// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. A data point's value.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int value;

    Value(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }
}
