package com.bralatro.mcc.avroevent;

import org.apache.avro.specific.SpecificData;

/** collection of information about a connected or nearby WiFi hotspot */
@org.apache.avro.specific.AvroGenerated
public class WifiHotspotRecord extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * Changing this makes Java-serialized instances written under the old value unreadable.
   */
  private static final long serialVersionUID = 827614522493009931L;
  /**
   * The field order here fixes indexes 0 to 5, which get, put and the builder's fieldSetFlags use.
   * Every field is a union with null. bssid, ssid, signal and frequency_band default to null, but
   * is_connected and wifi_security have no default, so a builder must set them.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"WifiHotspotRecord\",\"namespace\":\"com.metricell.mcc.avroevent\",\"fields\":[{\"name\":\"is_connected\",\"type\":[\"null\",\"boolean\"]},{\"name\":\"bssid\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"ssid\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"signal\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"wifi_security\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"WifiSecurityEnum\",\"symbols\":[\"OPEN\",\"WEP\",\"WPA\"]}]},{\"name\":\"frequency_band\",\"type\":[\"null\",\"int\"],\"default\":null}]}");
  public static org.apache.avro.specific.SpecificData specificData = new org.apache.avro.specific.SpecificData();
  /**
   * Writes Avro single-object encoding: a header carrying this schema's fingerprint, then the
   * record body.
   */
  public static final org.apache.avro.message.BinaryMessageEncoder binaryEncoder = new org.apache.avro.message.BinaryMessageEncoder(specificData, SCHEMA$); 
  public static final org.apache.avro.message.BinaryMessageDecoder binaryDecoder = new org.apache.avro.message.BinaryMessageDecoder(specificData, SCHEMA$);
  /**
   * Shared decoder. It only knows SCHEMA$, so it rejects messages whose header names another
   * schema's fingerprint.
   */
  public static org.apache.avro.message.BinaryMessageDecoder<WifiHotspotRecord> getDecoder() {
	    return binaryDecoder;
	  }
  /**
   * Unlike getDecoder, this decoder asks the resolver for writer schemas it does not know and
   * resolves them against SCHEMA$.
   */
  public static org.apache.avro.message.BinaryMessageDecoder<WifiHotspotRecord> createDecoder(org.apache.avro.message.SchemaStore resolver) {
	    return new org.apache.avro.message.BinaryMessageDecoder<>(specificData, SCHEMA$, resolver);
  }

  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }

  public WifiHotspotRecord() {}

  /**
   * Used only by writeExternal and readExternal. These write the plain binary body with no
   * fingerprint header.
   */
  public static final org.apache.avro.io.DatumWriter<WifiHotspotRecord>
    datumWriter = specificData.createDatumWriter(SCHEMA$);
  public static final org.apache.avro.io.DatumReader<WifiHotspotRecord>
    datumReader = specificData.createDatumReader(SCHEMA$);

  /**
   * Creates a new WifiHotspotRecord RecordBuilder.
   * @return A new WifiHotspotRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder newBuilder() {
    return new com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder();
  }

  /**
   * Creates a new WifiHotspotRecord RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new WifiHotspotRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder newBuilder(com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder other) {
    return new com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder(other);
  }

  /**
   * Creates a new WifiHotspotRecord RecordBuilder by copying an existing WifiHotspotRecord instance.
   * @param other The existing instance to copy.
   * @return A new WifiHotspotRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder newBuilder(com.bralatro.mcc.avroevent.WifiHotspotRecord other) {
    return new com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder(other);
  }

  /**
   * All six values may be null. Setting them directly bypasses the builder's schema checks.
   */
  @Deprecated public java.lang.Boolean is_connected;
  @Deprecated public java.lang.CharSequence bssid;
  @Deprecated public java.lang.CharSequence ssid;
  @Deprecated public java.lang.Integer signal;
  @Deprecated public com.bralatro.mcc.avroevent.WifiSecurityEnum wifi_security;
  @Deprecated public java.lang.Integer frequency_band;

  /**
   * All-args constructor.
   */
  public WifiHotspotRecord(java.lang.Boolean is_connected, java.lang.CharSequence bssid, java.lang.CharSequence ssid, java.lang.Integer signal, com.bralatro.mcc.avroevent.WifiSecurityEnum wifi_security, java.lang.Integer frequency_band) {
    this.is_connected = is_connected;
    this.bssid = bssid;
    this.ssid = ssid;
    this.signal = signal;
    this.wifi_security = wifi_security;
    this.frequency_band = frequency_band;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }

  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // Case numbers are schema field positions and must stay in step with SCHEMA$ and put.
    switch (field$) {
    case 0: return is_connected;
    case 1: return bssid;
    case 2: return ssid;
    case 3: return signal;
    case 4: return wifi_security;
    case 5: return frequency_band;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // A value of the wrong Java type fails here with ClassCastException. The reader supplies types
    // that fit the schema.
    switch (field$) {
    case 0: is_connected = (java.lang.Boolean)value$; break;
    case 1: bssid = (java.lang.CharSequence)value$; break;
    case 2: ssid = (java.lang.CharSequence)value$; break;
    case 3: signal = (java.lang.Integer)value$; break;
    case 4: wifi_security = (com.bralatro.mcc.avroevent.WifiSecurityEnum)value$; break;
    case 5: frequency_band = (java.lang.Integer)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'is_connected' field.
   * @return The value of the 'is_connected' field.
   */
  public java.lang.Boolean getIsConnected() {
    return is_connected;
  }

  /**
   * Sets the value of the 'is_connected' field.
   * @param value the value to set.
   */
  public void setIsConnected(java.lang.Boolean value) {
    this.is_connected = value;
  }

  /**
   * Gets the value of the 'bssid' field.
   * @return The value of the 'bssid' field.
   */
  public java.lang.CharSequence getBssid() {
    return bssid;
  }

  /**
   * Sets the value of the 'bssid' field.
   * @param value the value to set.
   */
  public void setBssid(java.lang.CharSequence value) {
    this.bssid = value;
  }

  /**
   * Gets the value of the 'ssid' field.
   * @return The value of the 'ssid' field.
   */
  public java.lang.CharSequence getSsid() {
    return ssid;
  }

  /**
   * Sets the value of the 'ssid' field.
   * @param value the value to set.
   */
  public void setSsid(java.lang.CharSequence value) {
    this.ssid = value;
  }

  /**
   * Gets the value of the 'signal' field.
   * @return The value of the 'signal' field.
   */
  public java.lang.Integer getSignal() {
    return signal;
  }

  /**
   * Sets the value of the 'signal' field.
   * @param value the value to set.
   */
  public void setSignal(java.lang.Integer value) {
    this.signal = value;
  }

  /**
   * Gets the value of the 'wifi_security' field.
   * @return The value of the 'wifi_security' field.
   */
  public com.bralatro.mcc.avroevent.WifiSecurityEnum getWifiSecurity() {
    return wifi_security;
  }

  /**
   * Sets the value of the 'wifi_security' field.
   * @param value the value to set.
   */
  public void setWifiSecurity(com.bralatro.mcc.avroevent.WifiSecurityEnum value) {
    this.wifi_security = value;
  }

  /**
   * Gets the value of the 'frequency_band' field.
   * @return The value of the 'frequency_band' field.
   */
  public java.lang.Integer getFrequencyBand() {
    return frequency_band;
  }

  /**
   * Sets the value of the 'frequency_band' field.
   * @param value the value to set.
   */
  public void setFrequencyBand(java.lang.Integer value) {
    this.frequency_band = value;
  }

  /**
   * RecordBuilder for WifiHotspotRecord instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<WifiHotspotRecord>
    implements org.apache.avro.data.RecordBuilder<WifiHotspotRecord> {

    public java.lang.Boolean isConnected;
    public java.lang.CharSequence bssid;
    public java.lang.CharSequence ssid;
    public java.lang.Integer signal;
    public com.bralatro.mcc.avroevent.WifiSecurityEnum wifiSecurity;
    public java.lang.Integer frequencyBand;

    /** Creates a new Builder */
    public Builder() {
      super(com.bralatro.mcc.avroevent.WifiHotspotRecord.SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder other) {
      // Each value is deep-copied so the two builders share no mutable data, such as a mutable
      // CharSequence. Every field accepts null, so a null value still passes isValidValue and is
      // marked as set. Copying an untouched builder therefore gives one whose build() no longer
      // fails on is_connected or wifi_security.
      super(other);
      if (isValidValue(fields()[0], other.isConnected)) {
        this.isConnected = data().deepCopy(fields()[0].schema(), other.isConnected);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.bssid)) {
        this.bssid = data().deepCopy(fields()[1].schema(), other.bssid);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.ssid)) {
        this.ssid = data().deepCopy(fields()[2].schema(), other.ssid);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.signal)) {
        this.signal = data().deepCopy(fields()[3].schema(), other.signal);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.wifiSecurity)) {
        this.wifiSecurity = data().deepCopy(fields()[4].schema(), other.wifiSecurity);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.frequencyBand)) {
        this.frequencyBand = data().deepCopy(fields()[5].schema(), other.frequencyBand);
        fieldSetFlags()[5] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing WifiHotspotRecord instance
     * @param other The existing instance to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.WifiHotspotRecord other) {
            // A record keeps no set flags, so every field counts as set here, nulls included.
            // build() on this copy never falls back to schema defaults.
            super(com.bralatro.mcc.avroevent.WifiHotspotRecord.SCHEMA$);
      if (isValidValue(fields()[0], other.is_connected)) {
        this.isConnected = data().deepCopy(fields()[0].schema(), other.is_connected);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.bssid)) {
        this.bssid = data().deepCopy(fields()[1].schema(), other.bssid);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.ssid)) {
        this.ssid = data().deepCopy(fields()[2].schema(), other.ssid);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.signal)) {
        this.signal = data().deepCopy(fields()[3].schema(), other.signal);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.wifi_security)) {
        this.wifiSecurity = data().deepCopy(fields()[4].schema(), other.wifi_security);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.frequency_band)) {
        this.frequencyBand = data().deepCopy(fields()[5].schema(), other.frequency_band);
        fieldSetFlags()[5] = true;
      }
    }

    /**
      * Gets the value of the 'is_connected' field.
      * @return The value.
      */
    public java.lang.Boolean getIsConnected() {
      return isConnected;
    }

    /**
      * Sets the value of the 'is_connected' field.
      * @param value The value of 'is_connected'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder setIsConnected(java.lang.Boolean value) {
      // validate rejects a value that does not fit the field schema. Null always passes because
      // the field is a union with null.
      validate(fields()[0], value);
      this.isConnected = value;
      fieldSetFlags()[0] = true;
      return this; 
    }

    /**
      * Checks whether the 'is_connected' field has been set.
      * @return True if the 'is_connected' field has been set, false otherwise.
      */
    public boolean hasIsConnected() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'is_connected' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder clearIsConnected() {
      // Clearing the flag makes build() use the schema default again. For this field there is
      // none, so build() fails until it is set again.
      isConnected = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'bssid' field.
      * @return The value.
      */
    public java.lang.CharSequence getBssid() {
      return bssid;
    }

    /**
      * Sets the value of the 'bssid' field.
      * @param value The value of 'bssid'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder setBssid(java.lang.CharSequence value) {
      validate(fields()[1], value);
      this.bssid = value;
      fieldSetFlags()[1] = true;
      return this; 
    }

    /**
      * Checks whether the 'bssid' field has been set.
      * @return True if the 'bssid' field has been set, false otherwise.
      */
    public boolean hasBssid() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'bssid' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder clearBssid() {
      // With the flag cleared, build() gives the schema default of null.
      bssid = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'ssid' field.
      * @return The value.
      */
    public java.lang.CharSequence getSsid() {
      return ssid;
    }

    /**
      * Sets the value of the 'ssid' field.
      * @param value The value of 'ssid'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder setSsid(java.lang.CharSequence value) {
      validate(fields()[2], value);
      this.ssid = value;
      fieldSetFlags()[2] = true;
      return this; 
    }

    /**
      * Checks whether the 'ssid' field has been set.
      * @return True if the 'ssid' field has been set, false otherwise.
      */
    public boolean hasSsid() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'ssid' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder clearSsid() {
      ssid = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'signal' field.
      * @return The value.
      */
    public java.lang.Integer getSignal() {
      return signal;
    }

    /**
      * Sets the value of the 'signal' field.
      * @param value The value of 'signal'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder setSignal(java.lang.Integer value) {
      validate(fields()[3], value);
      this.signal = value;
      fieldSetFlags()[3] = true;
      return this; 
    }

    /**
      * Checks whether the 'signal' field has been set.
      * @return True if the 'signal' field has been set, false otherwise.
      */
    public boolean hasSignal() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'signal' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder clearSignal() {
      signal = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'wifi_security' field.
      * @return The value.
      */
    public com.bralatro.mcc.avroevent.WifiSecurityEnum getWifiSecurity() {
      return wifiSecurity;
    }

    /**
      * Sets the value of the 'wifi_security' field.
      * @param value The value of 'wifi_security'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder setWifiSecurity(com.bralatro.mcc.avroevent.WifiSecurityEnum value) {
      validate(fields()[4], value);
      this.wifiSecurity = value;
      fieldSetFlags()[4] = true;
      return this; 
    }

    /**
      * Checks whether the 'wifi_security' field has been set.
      * @return True if the 'wifi_security' field has been set, false otherwise.
      */
    public boolean hasWifiSecurity() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'wifi_security' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder clearWifiSecurity() {
      // As with is_connected, this field has no schema default, so build() fails while it is
      // cleared.
      wifiSecurity = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'frequency_band' field.
      * @return The value.
      */
    public java.lang.Integer getFrequencyBand() {
      return frequencyBand;
    }

    /**
      * Sets the value of the 'frequency_band' field.
      * @param value The value of 'frequency_band'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder setFrequencyBand(java.lang.Integer value) {
      validate(fields()[5], value);
      this.frequencyBand = value;
      fieldSetFlags()[5] = true;
      return this; 
    }

    /**
      * Checks whether the 'frequency_band' field has been set.
      * @return True if the 'frequency_band' field has been set, false otherwise.
      */
    public boolean hasFrequencyBand() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'frequency_band' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.WifiHotspotRecord.Builder clearFrequencyBand() {
      frequencyBand = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    @Override
    public WifiHotspotRecord build() {
      // Fields never set take their schema default. For example, newBuilder().setSsid("x").build()
      // fails because is_connected has no default. Once is_connected and wifi_security are both
      // set, the four others come out null.
      try {
        WifiHotspotRecord record = new WifiHotspotRecord();
        record.is_connected = fieldSetFlags()[0] ? this.isConnected : (java.lang.Boolean) defaultValue(fields()[0]);
        record.bssid = fieldSetFlags()[1] ? this.bssid : (java.lang.CharSequence) defaultValue(fields()[1]);
        record.ssid = fieldSetFlags()[2] ? this.ssid : (java.lang.CharSequence) defaultValue(fields()[2]);
        record.signal = fieldSetFlags()[3] ? this.signal : (java.lang.Integer) defaultValue(fields()[3]);
        record.wifi_security = fieldSetFlags()[4] ? this.wifiSecurity : (com.bralatro.mcc.avroevent.WifiSecurityEnum) defaultValue(fields()[4]);
        record.frequency_band = fieldSetFlags()[5] ? this.frequencyBand : (java.lang.Integer) defaultValue(fields()[5]);
        return record;
      } catch (Exception e) {
        // Any failure, including a missing default, is rethrown as AvroRuntimeException.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
	  // Writes only the field values with no schema or fingerprint, so the reading side must use
	  // the same SCHEMA$.
	  datumWriter.write(this, SpecificData.getEncoder(out));
  }

  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // Overwrites this instance's fields in place with values read using SCHEMA$.
    datumReader.read(this, SpecificData.getDecoder(in));
  }
  
  /** Serializes this WifiHotspotRecord to a ByteBuffer. */
  public java.nio.ByteBuffer toByteBuffer() throws java.io.IOException {
    // The result begins with the single-object header, so fromByteBuffer or a decoder knowing this
    // schema can read it.
    return binaryEncoder.encode(this);
  }

  /** Deserializes a WifiHotspotRecord from a ByteBuffer. */
  public static WifiHotspotRecord fromByteBuffer(
      java.nio.ByteBuffer b) throws java.io.IOException {
    // Fails with an IOException if the header is missing or names a schema this decoder does not
    // know.
    return (WifiHotspotRecord) binaryDecoder.decode(b);
  }

}
