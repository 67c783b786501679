// Stand-in for Firebase Performance (firebase-perf is not served): called members only; records nothing.
package com.google.firebase.perf.metrics;

public class Trace {
    private final String name;
    public Trace(String name) { this.name = name; }
    public static Trace create(String name) { return new Trace(name); }
    public String getName() { return name; }
    public void start() {}
    public void stop() {}
    public void putAttribute(String attribute, String value) {}
    public void putMetric(String metricName, long value) {}
    public void incrementMetric(String metricName, long incrementBy) {}
}
