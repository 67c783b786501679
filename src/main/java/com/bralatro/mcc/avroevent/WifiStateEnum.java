/*
 * Defines the WiFi states as an Avro enum, with a schema that lists the same symbols in order and
 * a helper that returns all four.
 */
package com.bralatro.mcc.avroevent;

import org.apache.avro.Schema;

@org.apache.avro.specific.AvroGenerated
public enum WifiStateEnum {
  DISCONNECTED, CONNECTED, DISABLED, UNAVAILABLE  ;
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"WifiStateEnum\",\"namespace\":\"com.metricell.mcc.avroevent\",\"symbols\":[\"DISCONNECTED\",\"CONNECTED\",\"DISABLED\",\"UNAVAILABLE\"]}");

	/**
	 * Returns a new array on each call, in the same order as values().
	 */
	public static final WifiStateEnum[] getWifiStates() {
		WifiStateEnum[] states = {
				DISCONNECTED,
				CONNECTED,
				DISABLED,
				UNAVAILABLE
		};
		return states;
	}
	
	public static Schema getClassSchema() { return SCHEMA$; }

}
