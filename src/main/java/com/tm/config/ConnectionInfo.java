/*
 * Interface exposing a version name, device id and description-building details.
 */
package com.tm.config;

public interface ConnectionInfo {

	String getVersionName();
	
	String getDeviceId();

	Details getDetails();
	
	public static interface Details {
		StringBuilder buildDescription();
	}
}
