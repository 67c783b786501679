package com.tm.network.probe;

/**
 * A network test step that runs on its own thread and can be cancelled from another one. Written from its callers
 * (ThroughputTest's workers, SpeedTestRunner's current task, the probe and stream-map tasks).
 */
public abstract class NetworkTask implements Runnable {

    /** Asks a running task to end. */
    public abstract void cancel();
}
