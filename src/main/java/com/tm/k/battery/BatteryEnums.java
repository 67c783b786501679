/*
 * Three parallel enums map a battery or power state to an integer code: 0 for unknown, 1 for
 * inactive and 2 for active. Each enum's fromCode turns a stored code back into its constant.
 * BatteryEntry writes these codes when it serializes.
 */
package com.tm.k.battery;

public final class BatteryEnums {

    public enum BatteryOptimization {
        UNKNOWN(0),
        INACTIVE(1),
        ACTIVE(2);

        public final int code;

        private BatteryOptimization(int code) {
            this.code = code;
        }

        /**
         * Only 1 and 2 map to a named state. Every other value falls through to UNKNOWN, so
         * fromCode(0), fromCode(-1) and fromCode(7) all return UNKNOWN, and UNKNOWN.code of 0
         * round-trips to UNKNOWN.
         */
        public static BatteryOptimization fromCode(int code) {
            switch (code) {
                case 1:
                    return INACTIVE;
                case 2:
                    return ACTIVE;
                default:
                    return UNKNOWN;
            }
        }
    }

    public enum DozeMode {
        UNKNOWN(0),
        INACTIVE(1),
        ACTIVE(2);

        public final int code;

        private DozeMode(int code) {
            this.code = code;
        }

        public static DozeMode fromCode(int code) {
            switch (code) {
                case 1:
                    return INACTIVE;
                case 2:
                    return ACTIVE;
                default:
                    return UNKNOWN;
            }
        }
    }

    public enum PowerSaveMode {
        UNKNOWN(0),
        INACTIVE(1),
        ACTIVE(2);

        public final int code;

        private PowerSaveMode(int code) {
            this.code = code;
        }

        public static PowerSaveMode fromCode(int code) {
            switch (code) {
                case 1:
                    return INACTIVE;
                case 2:
                    return ACTIVE;
                default:
                    return UNKNOWN;
            }
        }
    }
}
