// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. A field of a data point.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field();

    private Field() {
    }
}
