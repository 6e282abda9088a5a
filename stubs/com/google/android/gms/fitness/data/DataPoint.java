// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. A step count; its steps are its only field.
package com.google.android.gms.fitness.data;

public final class DataPoint {
    private final int steps;

    public DataPoint(int steps) {
        this.steps = steps;
    }

    /**
     * The field is ignored: every field gives the steps.
     */
    public Value getValue(Field field) {
        return new Value(steps);
    }
}
