package com.tm.db;

/**
 * A unit of stored data: readiness check, database write, flush and version name.
 */
public interface PersistTask {

	boolean isReady() throws Exception;

	void flush() throws Exception;

	void serialize(TrafficDatabase dataHelper) throws Exception;

	String getVersionName();
}
