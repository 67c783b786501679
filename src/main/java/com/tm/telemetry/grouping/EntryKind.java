/*
 * Three grouping kinds, each with a fixed integer code from 1 to 3.
 */
package com.tm.telemetry.grouping;

public enum EntryKind {
    PACKAGE_DAY_HOUR(1),
    DAY_HOUR(2),
    CELL_NETWORK_TYPE(3);

    public final int code;

    EntryKind(int code) {
        this.code = code;
    }
}
