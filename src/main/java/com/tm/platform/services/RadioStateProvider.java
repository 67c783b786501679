/*
 * Declares a single getter returning the radio state as an int.
 */
package com.tm.platform.services;

public interface RadioStateProvider {

    int getRadioState();
}
