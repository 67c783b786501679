// Stand-in for the GeoTruth SDK's entry point (de.geo.truth.external, not served by the registry), under the names
// the app's code calls it by: b starts it, a stops it. Nothing is collected or sent.
package de.geo.truth.external;

public final class a {
    private static volatile boolean started;

    private a() {
    }

    public static void a() {
        started = false;
    }

    public static void b() {
        started = true;
    }
}
