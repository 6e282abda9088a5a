// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. A kind of fitness data.
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType();

    private DataType() {
    }
}
