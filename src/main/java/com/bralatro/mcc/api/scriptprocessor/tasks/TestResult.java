package com.bralatro.mcc.api.scriptprocessor.tasks;

/**
 * TestResults are the return values of a finished TestTask.
 * 
 * Every Task should have its own derived class for their result values.
 * 
 */
public abstract class TestResult {

	public int errorCode = 0;
	public boolean timedOut = false;
	public long timeMillis = 0;

	public int getErrorCode() {
		return errorCode;
	}
	
	public boolean hasTimedOut() {
		return timedOut;
	}

	/**
	 * Any nonzero code counts as an error. A timeout sets only timedOut and does not change the
	 * error code.
	 */
	public boolean isError() {
		return (errorCode != 0);
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public void setTimedOut(boolean timedOut) {
		this.timedOut = timedOut;
	}
}
