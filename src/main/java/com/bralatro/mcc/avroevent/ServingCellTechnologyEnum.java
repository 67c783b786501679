/*
 * Lists the serving-cell technologies as an Avro enum with a matching parsed schema, and a helper
 * that returns all four constants in declaration order.
 */
package com.bralatro.mcc.avroevent;

@org.apache.avro.specific.AvroGenerated
public enum ServingCellTechnologyEnum {
  T2G, T3G, T4G, T5G  ;
  /**
   * Parsed once, when the enum class initializes.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"ServingCellTechnologyEnum\",\"namespace\":\"com.metricell.mcc.avroevent\",\"symbols\":[\"T2G\",\"T3G\",\"T4G\",\"T5G\"]}");

	public static final ServingCellTechnologyEnum[] getTechnologies() {
		ServingCellTechnologyEnum[] technologies = {
				T2G,
				T3G,
				T4G,
				T5G
		};
		return technologies;
	}

    public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }

}
