package com.tm.calllog;

/**
 * CallTracker adds the two counts to form the CT value in its report.
 */
public final class CallCounter {
	int sentCount = 0;
	int failCount = 0;
	public CallCounter() {
		
	}
}
