/*
 * Empty interface with no methods; the speed-test runner holds one as a nullable observer.
 */
package com.tm.speedtest;

public interface SpeedTestObserver {

}
