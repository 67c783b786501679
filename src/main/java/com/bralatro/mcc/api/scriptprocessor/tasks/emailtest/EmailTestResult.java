/*
 * Holds the outcome of one email test: the server and addresses used, the message size, whether
 * the AUTH LOGIN step was sent, and the measured ping and total times. The error code is kept by
 * the TestResult base class. Fields are public and also have getters and setters, so either form
 * of access works.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.emailtest;

import com.bralatro.mcc.api.scriptprocessor.tasks.TestResult;

public class EmailTestResult extends TestResult {

	/**
	 * Requested message size in bytes; the sending thread writes it in 1024-byte random blocks, so
	 * 3000 gives three blocks.
	 */
	public int emailSize;

	public boolean secure;

	public String hostName;
	public int port;
	public String emailAddressFrom;
	public String emailAddressTo;

	/**
	 * Both times are milliseconds from the synced clock; a failed run can carry a ping of -1, and
	 * a timeout sets the total to 0.
	 */
	public long pingTime = 0;
	public long totalTime = 0;

	/**
	 * @return the emailAddressFrom
	 */
	public String getEmailAddressFrom() {
		return emailAddressFrom;
	}

	/**
	 * @return the emailAddressTo
	 */
	public String getEmailAddressTo() {
		return emailAddressTo;
	}

	/**
	 * @return the emailSize
	 */
	public int getEmailSize() {
		return emailSize;
	}

	/**
	 * @return the hostName
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * @return the pingTime
	 */
	public long getPingTime() {
		return pingTime;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return the totalTime
	 */
	public long getTotalTime() {
		return totalTime;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setEmailAddressFrom(String emailAddressFrom) {
		this.emailAddressFrom = emailAddressFrom;
	}

	public void setEmailAddressTo(String emailAddressTo) {
		this.emailAddressTo = emailAddressTo;
	}

	public void setEmailSize(int emailSize) {
		this.emailSize = emailSize;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setIsSecure(boolean secure) {
		this.secure = secure;
	}

	public void setPingTime(long pingTime) {
		this.pingTime = pingTime;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	@Override
	public String toString() {
		// Total time is not part of this text.
		return "HOST = "+hostName+" ("+port+")"+"EmailFrom = "+emailAddressFrom+" EmailTo = "+emailAddressTo+" size = "+emailSize+" secure = "+secure+" ping = "+pingTime;
	}

}
