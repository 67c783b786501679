/*
 * Declares five SMS event outcomes as an Avro enum, pairing the Java constants with a parsed
 * schema that lists the same symbols.
 */
package com.bralatro.mcc.avroevent;

import org.apache.avro.specific.AvroGenerated;

@AvroGenerated
public enum EventSmsTypeEnum {
  /**
   * FAILED_SENT comes first here, unlike in EventSmsTestTypeEnum; Avro writes the index, so
   * reordering changes the encoded bytes.
   */
  FAILED_SENT, SUCCESS_SENT, SUCCESS_RECEIVED, FAILED_SENT_NO_SERVICE, FAILED_SENT_RADIO_OFF  ;
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"EventSmsTypeEnum\",\"namespace\":\"com.metricell.mcc.avroevent\",\"symbols\":[\"FAILED_SENT\",\"SUCCESS_SENT\",\"SUCCESS_RECEIVED\",\"FAILED_SENT_NO_SERVICE\",\"FAILED_SENT_RADIO_OFF\"]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
}
