package com.tm.scheduler;

/**
 * This is an interface for cancelling operations.
 */
public interface Cancelable {
	/**
	 * Cancel the operation.
	 */
	void cancel();
}
