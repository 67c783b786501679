package com.tm.network.probe;

/**
 * A network task that ends through {@link #stop()}; cancelling it stops it. Written from its subclasses, which
 * override {@code stop()} and {@code run()}.
 */
public abstract class ProbeTask extends NetworkTask {

    public abstract void stop();

    @Override
    public void cancel() {
        stop();
    }
}
