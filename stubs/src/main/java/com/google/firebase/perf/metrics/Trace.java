// Stands in for Firebase Performance's Trace (com.google.firebase:firebase-perf, not served): a trace that records nothing.
package com.google.firebase.perf.metrics;

public class Trace {
    private final String name;

    private Trace(String name) {
        this.name = name;
    }

    public static Trace create(String name) {
        return new Trace(name);
    }

    public void start() {
    }

    public void stop() {
    }
}
