/*
 * Seconds spent in each service state for one day; toString prints e.g. "FS=3600s; LS=0s; NS=120s;
 * PowerOff=0s".
 */
package com.tm.qos;

public final class ServiceStats {

    public int fullServiceSeconds;
    public int limitedServiceSeconds;
    public int noServiceSeconds;
    public int powerOffSeconds;

    @Override
    public final String toString() {
        return "FS=" + fullServiceSeconds + "s; LS="
                + limitedServiceSeconds + "s; NS="
                + noServiceSeconds + "s; PowerOff="
                + powerOffSeconds + "s";
    }

}
