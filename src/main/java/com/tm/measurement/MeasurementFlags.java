/*
 * Holds the parsed upload switch, which stays off unless the parser sets it.
 */
package com.tm.measurement;

public final class MeasurementFlags {
    boolean uploadMeasurements = false;

    MeasurementFlags() {
    }
}
