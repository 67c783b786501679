/*
 * Enumerates twelve speed test error outcomes, from NO_ERROR through several network and DNS
 * failures, and exposes the matching Avro enum schema through getClassSchema.
 */
package com.bralatro.mcc.avroevent;

import org.apache.avro.specific.AvroGenerated;

@AvroGenerated
public enum EventSpeedtestErrorCodeEnum {
  /**
   * Constant order and the schema's symbols list must stay in step, because Avro writes each value
   * as its zero-based position; NETWORK_TIMEOUT, for example, is written as 3.
   */
  NO_ERROR, FILE_NOT_FOUND, NETWORK_ERROR, NETWORK_TIMEOUT, INTERNAL_ERROR, NOT_EXECUTED, NO_CONNECTION, UNKNOWN_URL, DNS_IP_ERROR, DNS_TIMEOUT, DNS_QUERY_ERROR, DNS_ERROR  ;
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"EventSpeedtestErrorCodeEnum\",\"namespace\":\"com.metricell.mcc.avroevent\",\"symbols\":[\"NO_ERROR\",\"FILE_NOT_FOUND\",\"NETWORK_ERROR\",\"NETWORK_TIMEOUT\",\"INTERNAL_ERROR\",\"NOT_EXECUTED\",\"NO_CONNECTION\",\"UNKNOWN_URL\",\"DNS_IP_ERROR\",\"DNS_TIMEOUT\",\"DNS_QUERY_ERROR\",\"DNS_ERROR\"]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
}
