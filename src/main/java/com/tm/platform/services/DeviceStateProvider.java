/*
 * Declares an integer device-state getter and a setter taking three integer inputs.
 */
package com.tm.platform.services;

public interface DeviceStateProvider {

    int getState();

    void setState(int time, int battery, int screen);

}
