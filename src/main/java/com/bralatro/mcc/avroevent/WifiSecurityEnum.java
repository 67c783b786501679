/*
 * An Avro enum of WiFi security types, with its schema and an array of all three types.
 */
package com.bralatro.mcc.avroevent;

import org.apache.avro.Schema;

@org.apache.avro.specific.AvroGenerated
public enum WifiSecurityEnum {
  OPEN, WEP, WPA  ;
  /**
   * WifiHotspotRecord's schema repeats these three symbols inline for wifi_security, so both lists
   * must stay in step.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"WifiSecurityEnum\",\"namespace\":\"com.metricell.mcc.avroevent\",\"symbols\":[\"OPEN\",\"WEP\",\"WPA\"]}");

	public static final WifiSecurityEnum[] getSecurityTypes() {
		WifiSecurityEnum[] types = {
				OPEN,
				WEP,
				WPA
		};
		return types;
	}
	
	public static Schema getClassSchema() { return SCHEMA$; }

}
