/*
 * Package-private callback receiving each wrapped signal reading from SignalStrengthMonitor.
 */
package com.tm.listeners;

import com.tm.signal.SignalStrength2;

interface SignalListener
{
	void onSignalChanged(SignalStrength2 signal);
}
