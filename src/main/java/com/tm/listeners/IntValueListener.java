/*
 * Callback contract for receiving a new integer value when it changes.
 */
package com.tm.listeners;

public interface IntValueListener
{
	void onValueChanged(final int value);
}
