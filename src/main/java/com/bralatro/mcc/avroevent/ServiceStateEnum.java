/*
 * Defines the service states as an Avro enum whose schema symbols follow the constant order, with
 * a helper that returns all six states.
 */
package com.bralatro.mcc.avroevent;

@org.apache.avro.specific.AvroGenerated
public enum ServiceStateEnum {
  IN_SERVICE, OUT_OF_SERVICE, EMERGENCY_ONLY, TELEPHONY_OFF, SEARCHING, DENIED  ;
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"ServiceStateEnum\",\"namespace\":\"com.metricell.mcc.avroevent\",\"symbols\":[\"IN_SERVICE\",\"OUT_OF_SERVICE\",\"EMERGENCY_ONLY\",\"TELEPHONY_OFF\",\"SEARCHING\",\"DENIED\"]}");

	public static final ServiceStateEnum[] getStates() {
		// A new array is built on each call, so a caller that edits it does not affect other
		// callers.
		ServiceStateEnum[] states = {
				IN_SERVICE,
				OUT_OF_SERVICE,
				EMERGENCY_ONLY,
				TELEPHONY_OFF,
				SEARCHING,
				DENIED
		};
		return states;
	}

    public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }

}
