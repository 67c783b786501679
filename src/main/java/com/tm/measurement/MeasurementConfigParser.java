/*
 * Turns a JSON config string into MeasurementFlags, falling back to the defaults (upload off)
 * whenever the input is empty, cannot be parsed, or names a platform without "android"; only the
 * upload_measurements entry is read.
 */
package com.tm.measurement;

import com.tm.config.CoreMediator;

import org.json.JSONException;
import org.json.JSONObject;

public final class MeasurementConfigParser {
    MeasurementConfigParser() {
    }

    public static MeasurementFlags parse(String jsonString) {
        MeasurementFlags config;
        JSONObject json;

        config = new MeasurementFlags();

        if (jsonString == null || jsonString.length() == 0)
            return config;

        try {
            json = new JSONObject(jsonString);
        } catch (JSONException exception) {
            CoreMediator.reportException(exception);
            return config;
        }

        // a config without "os" applies to every platform
        boolean isMeasurementsEnabled = true;
        // For example "os":"ios,android" passes the substring test, while "os":"ios" returns the
        // defaults untouched.
        if (json.has("os")) {
            String os = json.optString("os");
            if (os == null || !os.contains("android"))
                isMeasurementsEnabled = false;
        }

        if (!isMeasurementsEnabled)
            return config;

        if (json.has("upload_measurements")) {
            // Only the integer 1 turns upload on; 0, any other number or a value optInt cannot
            // read gives false.
            boolean uploadMeasurements = (json.optInt("upload_measurements", 0) == 1);
            config.uploadMeasurements = uploadMeasurements;
        }

        return config;
    }
}
