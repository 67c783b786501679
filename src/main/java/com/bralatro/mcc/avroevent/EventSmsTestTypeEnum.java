/*
 * Lists the five outcomes held in the nullable status field of EventSmsTestRecord, and carries the
 * Avro enum schema that describes them.
 */
package com.bralatro.mcc.avroevent;

import org.apache.avro.specific.AvroGenerated;

@AvroGenerated
public enum EventSmsTestTypeEnum {
  /**
   * Avro writes each constant as its index in the schema symbols, so this order must match
   * SCHEMA$.
   */
  SUCCESS_SENT, FAILED_SENT, FAILED_SENT_NO_SERVICE, FAILED_SENT_RADIO_OFF, FAILED_TEST_TIMED_OUT  ;
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"EventSmsTestTypeEnum\",\"namespace\":\"com.metricell.mcc.avroevent\",\"symbols\":[\"SUCCESS_SENT\",\"FAILED_SENT\",\"FAILED_SENT_NO_SERVICE\",\"FAILED_SENT_RADIO_OFF\",\"FAILED_TEST_TIMED_OUT\"]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
}
