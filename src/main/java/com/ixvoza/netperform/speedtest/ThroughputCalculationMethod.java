package com.ixvoza.netperform.speedtest;

/**
 * Used to specify the method for calculating throughput values in the Speed Test framework.
 *
 * Supported methods are AVERAGE, SKIP_BEST10_WORST40 (default) and SKIP_BEST10_WORST30.
 */

public enum ThroughputCalculationMethod {
    /**
     * These codes must stay in step with the switch in fromInteger, or the integer round trip
     * breaks.
     */
    AVERAGE(0),
    SKIP_BEST10_WORST40(1),
    SKIP_BEST10_WORST30(2);
    private final int code;
    /**Initializes the member variable code to the value provided as a parameter.*/
    ThroughputCalculationMethod(final int code) {
        this.code = code;
    }
    /**Converts the Integer representation of ThroughputCalculationMethod to its enum representation. Default SKIP_BEST10_WORST40.*/
    public static ThroughputCalculationMethod fromInteger(final int code) {
        // Code 1 and every unknown code fall back to SKIP_BEST10_WORST40, the documented default,
        // so this never returns null.
        switch (code) {
            case 0:		return AVERAGE;
            case 2:		return SKIP_BEST10_WORST30;
            default:	return SKIP_BEST10_WORST40;
        }
    }
    /**
     * Converts ThroughputCalculationMethod to its Integer representation.
     *
     * @return code of ThroughputCalculationMethod as integer value
     */
    public final int toInteger() {
        return code;
    }
}
