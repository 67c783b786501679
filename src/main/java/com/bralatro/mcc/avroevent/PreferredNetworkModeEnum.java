/*
 * Defines the preferred network modes as an Avro enum. The Java constants and the parsed schema
 * list the same symbols in the same order. It exposes that schema and a fresh array of every mode.
 */
package com.bralatro.mcc.avroevent;

@org.apache.avro.specific.AvroGenerated
public enum PreferredNetworkModeEnum {
  GSM_WCDMA, GSM_ONLY, WCDMA_ONLY, GSM_UMTS, CDMA, CDMA_NO_EVDO, EVDO_NO_CDMA, GLOBAL, LTE_CDMA_EVDO, LTE_GSM_WCDMA, LTE_CDMA_EVDO_GSM_WCDMA, LTE_ONLY, LTE_WCDMA  ;
  /**
   * Avro writes an enum as its index in this symbols list, so this list and the constant order
   * above must change together.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"PreferredNetworkModeEnum\",\"namespace\":\"com.metricell.mcc.avroevent\",\"symbols\":[\"GSM_WCDMA\",\"GSM_ONLY\",\"WCDMA_ONLY\",\"GSM_UMTS\",\"CDMA\",\"CDMA_NO_EVDO\",\"EVDO_NO_CDMA\",\"GLOBAL\",\"LTE_CDMA_EVDO\",\"LTE_GSM_WCDMA\",\"LTE_CDMA_EVDO_GSM_WCDMA\",\"LTE_ONLY\",\"LTE_WCDMA\"]}");

	public static final PreferredNetworkModeEnum[] getModes() {
		PreferredNetworkModeEnum[] modes = {
				GSM_WCDMA,
				GSM_ONLY,
				WCDMA_ONLY,
				GSM_UMTS,
				CDMA,
				CDMA_NO_EVDO,
				EVDO_NO_CDMA,
				GLOBAL,
				LTE_CDMA_EVDO,
				LTE_GSM_WCDMA,
				LTE_CDMA_EVDO_GSM_WCDMA,
				LTE_ONLY,
				LTE_WCDMA,
		};
		return modes;
	}

    public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }

}
