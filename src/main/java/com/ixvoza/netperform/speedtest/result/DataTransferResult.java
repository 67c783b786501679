package com.ixvoza.netperform.speedtest.result;

/**
 * TaskResult data for data transfer tasks of a Speed Test. Contains throughput-related information.
 */

public class DataTransferResult extends TaskResult {

    ////////////////////////////
    // Private - Member Fields

    private double throughput;
    /**
     * These two values appear only in toString. getThroughput reads throughput, which toString
     * does not print.
     */
    private double throughputAverage;
    private double throughputBest50;

    ////////////////////////////
    // Public Methods - Getters

    /**
     * The measured throughput in KBits.
     *
     * @return Throughput in KBits or null.
     */
    public Double getThroughput() {
        // Zero or negative values, including the unset default of 0, come back as null.
        return throughput > 0 ? throughput : null;
    }

    ////////////////////////////
    // Public Methods - Setters

    public void setThroughput(double throughput) {
        this.throughput = throughput;
    }

    public void setThroughputAverage(double throughputAverage) {
        this.throughputAverage = throughputAverage;
    }

    public void setThroughputBest50(double throughputBest50) {
        this.throughputBest50 = throughputBest50;
    }

    ////////////////////////////
    // Public Methods

    @Override
    public String toString() {

        StringBuilder result = new StringBuilder("DataTransferResult: ");

        result.append("Throughput [KBits]: ");
        // A non-positive value prints as N/A, matching the getter's null rule.
        if (throughputAverage > 0) {
            result.append(throughputAverage);
        } else {
            result.append("N/A");
        }

        result.append(", Throughput best 50 [KBits]: ");
        if (throughputBest50 > 0) {
            result.append(throughputBest50);
        } else {
            result.append("N/A");
        }

        return result.toString();
    }
}
