package com.ixvoza.netperform.speedtest.result;

import com.ixvoza.netperform.speedtest.SpeedTestEnvironment;

/**
 * What every task of a Speed Test (ping, download, upload) reports besides its own figures: the
 * environment at its start and end, when it ran, and whether its result is valid.
 */
public abstract class TaskResult {

    private SpeedTestEnvironment environmentStart;
    private SpeedTestEnvironment environmentEnd;
    private long timestamp;
    private boolean valid;

    public SpeedTestEnvironment getEnvironmentStart() {
        return environmentStart;
    }

    public void setEnvironmentStart(SpeedTestEnvironment environmentStart) {
        this.environmentStart = environmentStart;
    }

    public SpeedTestEnvironment getEnvironmentEnd() {
        return environmentEnd;
    }

    public void setEnvironmentEnd(SpeedTestEnvironment environmentEnd) {
        this.environmentEnd = environmentEnd;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
