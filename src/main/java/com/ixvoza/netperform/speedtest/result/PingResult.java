package com.ixvoza.netperform.speedtest.result;

/**
 * TaskResult data for PING task of a Speed Test. Contains ping-related information.
 */

public class PingResult extends TaskResult {

    ////////////////////////////
    // Private - Member Fields

    private double averageDelayBest3of5Millis;
    /**
     * Each value defaults to 0.0, which the getters and toString treat as "not measured". A
     * genuine 0 ms delay therefore also reads as null or N/A.
     */
    private double averageDelayMillis;
    private double minDelayMillis;

    ////////////////////////////
    // Public Methods - Getters

    /**
     * The delay [ms] of an average from best 3 ping results from all the pings.
     *
     * @return Delay [ms] of the best 3 ping results or null.
     */
    public Double getAverageDelayBest3of5Millis() {
        // Only the positivity check happens here; the averaging itself is done by whoever calls
        // the setter.
        return averageDelayBest3of5Millis > 0 ? averageDelayBest3of5Millis : null;
    }

    /**
     * The delay [ms] of an average from all ping results.
     *
     * @return Delay [ms] of all ping results on average or null.
     */
    public Double getAverageDelayMillis() {
        return averageDelayMillis > 0 ? averageDelayMillis : null;
    }

    /**
     * The delay [ms] of the best ping result.
     *
     * @return Delay [ms] of the best ping result or null.
     */
    public Double getMinDelayMillis() {
        return minDelayMillis > 0 ? minDelayMillis : null;
    }

    ////////////////////////////
    // Public Methods - Setters

    public void setAverageDelayBest3of5Millis(double averageDelayBest3of5Millis) {
        // Setters store any value without checks. A negative delay is kept but reported as absent.
        this.averageDelayBest3of5Millis = averageDelayBest3of5Millis;
    }

    public void setAverageDelayMillis(double averageDelayMillis) {
        this.averageDelayMillis = averageDelayMillis;
    }

    public void setMinDelayMillis(double minDelayMillis) {
        this.minDelayMillis = minDelayMillis;
    }

    ////////////////////////////
    // Public Methods

    @Override
    public String toString() {

        // Output order is Min, Avg, Best 3 of 5, and each shows N/A when not positive.
        StringBuilder result = new StringBuilder("PingResult: ");

        result.append("Min [ms]: ");
        if (minDelayMillis > 0) {
            result.append(minDelayMillis);
        } else {
            result.append("N/A");
        }

        result.append(", Avg [ms]: ");
        if (averageDelayMillis > 0) {
            result.append(averageDelayMillis);
        } else {
            result.append("N/A");
        }

        result.append(", Best 3 of 5 [ms]: ");
        if (averageDelayBest3of5Millis > 0) {
            result.append(averageDelayBest3of5Millis);
        } else {
            result.append("N/A");
        }

        return result.toString();
    }
}
