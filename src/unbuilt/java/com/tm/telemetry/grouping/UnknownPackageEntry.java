/*
 * A package-day-hour key fixed to the name "unknown" that writes only doy and hod, leaving out the
 * package field.
 */
package com.tm.telemetry.grouping;

import com.tm.json.JsonObject2;

public final class UnknownPackageEntry extends PackageDayHourEntry {

    public UnknownPackageEntry(long timestamp) {
        super("unknown", timestamp);
    }

    @Override
    public final void writeTo(JsonObject2 root) {
        root.put("doy", dayOfYear);
        root.put("hod", hourOfDay);
    }

}
