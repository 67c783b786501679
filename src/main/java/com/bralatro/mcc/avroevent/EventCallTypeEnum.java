/*
 * Defines five call event kinds as an Avro enum, whose schema is parsed once at class load and
 * returned by getClassSchema.
 */
package com.bralatro.mcc.avroevent;

@org.apache.avro.specific.AvroGenerated
public enum EventCallTypeEnum {
  /**
   * Keep this order matching the schema's symbol list, because Avro binary writes an enum as its
   * symbol index, so reordering changes the encoded data.
   */
  CALL_START, CALL_END_SUCCESS, CALL_END_DROPPED, CALL_SETUP_FAIL, CALL_END_PROBLEM  ;
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"EventCallTypeEnum\",\"namespace\":\"com.metricell.mcc.avroevent\",\"symbols\":[\"CALL_START\",\"CALL_END_SUCCESS\",\"CALL_END_DROPPED\",\"CALL_SETUP_FAIL\",\"CALL_END_PROBLEM\"]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
}
