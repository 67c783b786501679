/*
 * Marker type for grouping keys, which must be writable as JSON.
 */
package com.tm.telemetry.grouping;

import com.tm.json.JsonWritable;

public interface LoggableEntry extends JsonWritable {
}
