package com.bralatro.mcc.avroevent;

@org.apache.avro.specific.AvroGenerated
public class EventSpeedtestPointRecord extends org.apache.avro.specific.SpecificRecordBase {
  /**
   * Java serialization checks this value through writeExternal/readExternal, so changing it stops
   * previously serialized instances from being read.
   */
  private static final long serialVersionUID = -225319488980936285L;
  /**
   * The order of fields in this schema fixes the index of each field: elapsed is 0 and mcc is 12.
   * The get/put switches, fields()[i] and fieldSetFlags()[i] all rely on these positions, so
   * inserting or reordering a field here means renumbering every one of them.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"EventSpeedtestPointRecord\",\"namespace\":\"com.metricell.mcc.avroevent\",\"fields\":[{\"name\":\"elapsed\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"rate\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"service_state\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"ServiceStateEnum\",\"symbols\":[\"IN_SERVICE\",\"OUT_OF_SERVICE\",\"EMERGENCY_ONLY\",\"TELEPHONY_OFF\",\"SEARCHING\",\"DENIED\"]}],\"default\":null},{\"name\":\"technology\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"ServingCellTechnologyEnum\",\"symbols\":[\"T2G\",\"T3G\",\"T4G\",\"T5G\"]}],\"default\":null},{\"name\":\"mobile_data_state\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"MobileDataStateEnum\",\"symbols\":[\"DISCONNECTED\",\"CONNECTED\",\"DISABLED\",\"DISABLED_AVAILABLE\",\"DISCONNECTED_AVAILABLE\",\"UNAVAILABLE\"]}],\"default\":null},{\"name\":\"call_state\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"CallStateEnum\",\"symbols\":[\"IDLE\",\"RINGING\",\"OFF_HOOK\"]}],\"default\":null},{\"name\":\"signal\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"size\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"cid\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"long_cid\",\"type\":[\"null\",\"long\"],\"default\":null},{\"name\":\"lac\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"mnc\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"mcc\",\"type\":[\"null\",\"int\"],\"default\":null}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }

  /**
   * Return the BinaryMessageDecoder instance used by this class.
   * @return the message decoder used by this class
   */
  public static org.apache.avro.message.BinaryMessageDecoder<EventSpeedtestPointRecord> getDecoder() {
    // Returns the one shared decoder. It only knows SCHEMA$, so single-object messages written
    // with a schema of a different fingerprint are rejected unless a decoder from createDecoder
    // with a SchemaStore is used.
    return DECODER;
  }

  /**
   * Create a new BinaryMessageDecoder instance for this class that uses the specified {@link org.apache.avro.message.SchemaStore}.
   * @param resolver a {@link org.apache.avro.message.SchemaStore} used to find schemas by fingerprint
   * @return a BinaryMessageDecoder instance for this class backed by the given SchemaStore
   */
  public static org.apache.avro.message.BinaryMessageDecoder<EventSpeedtestPointRecord> createDecoder(org.apache.avro.message.SchemaStore resolver) {
    // Each call builds a new decoder. The resolver is consulted for writer schemas whose
    // fingerprint does not match SCHEMA$, so data written with an older or newer layout of this
    // record can be resolved into it.
    return new org.apache.avro.message.BinaryMessageDecoder<EventSpeedtestPointRecord>(MODEL$, SCHEMA$, resolver);
  }

  /**
   * Serializes this EventSpeedtestPointRecord to a ByteBuffer.
   * @return a buffer holding the serialized data for this instance
   * @throws java.io.IOException if this instance could not be serialized
   */
  public java.nio.ByteBuffer toByteBuffer() throws java.io.IOException {
    // Uses Avro single-object encoding, which puts a marker and the SCHEMA$ fingerprint in front
    // of the field data. The result can only be read back through a BinaryMessageDecoder, not a
    // plain binary DatumReader.
    return ENCODER.encode(this);
  }

  /**
   * Deserializes a EventSpeedtestPointRecord from a ByteBuffer.
   * @param b a byte buffer holding serialized data for an instance of this class
   * @return a EventSpeedtestPointRecord instance decoded from the given buffer
   * @throws java.io.IOException if the given bytes could not be deserialized into an instance of this class
   */
  public static EventSpeedtestPointRecord fromByteBuffer(
      java.nio.ByteBuffer b) throws java.io.IOException {
    // Expects the single-object header written by toByteBuffer. A buffer holding raw binary datum
    // bytes, or one whose fingerprint the shared DECODER does not know, is rejected.
    return DECODER.decode(b);
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // Index-to-field mapping must match the field order in SCHEMA$.
    switch (field$) {
    case 0: return elapsed;
    case 1: return rate;
    case 2: return service_state;
    case 3: return technology;
    case 4: return mobile_data_state;
    case 5: return call_state;
    case 6: return signal;
    case 7: return size;
    case 8: return cid;
    case 9: return long_cid;
    case 10: return lac;
    case 11: return mnc;
    case 12: return mcc;
    // Any index outside 0..12 is refused rather than ignored.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // Casts are unchecked against the schema. A value of the wrong Java type fails here with a
    // ClassCastException, and null is accepted for every slot.
    switch (field$) {
    case 0: elapsed = (java.lang.Integer)value$; break;
    case 1: rate = (java.lang.Integer)value$; break;
    case 2: service_state = (com.bralatro.mcc.avroevent.ServiceStateEnum)value$; break;
    case 3: technology = (com.bralatro.mcc.avroevent.ServingCellTechnologyEnum)value$; break;
    case 4: mobile_data_state = (com.bralatro.mcc.avroevent.MobileDataStateEnum)value$; break;
    case 5: call_state = (com.bralatro.mcc.avroevent.CallStateEnum)value$; break;
    case 6: signal = (java.lang.Integer)value$; break;
    case 7: size = (java.lang.Integer)value$; break;
    case 8: cid = (java.lang.Integer)value$; break;
    case 9: long_cid = (java.lang.Long)value$; break;
    case 10: lac = (java.lang.Integer)value$; break;
    case 11: mnc = (java.lang.Integer)value$; break;
    case 12: mcc = (java.lang.Integer)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Direct field access is deprecated in favour of the getters and setters. These setters do no
   * validation, so any value, including null, can be stored.
   */
  @Deprecated public java.lang.Integer elapsed;
  @Deprecated public java.lang.Integer rate;
  @Deprecated public com.bralatro.mcc.avroevent.ServiceStateEnum service_state;
  @Deprecated public com.bralatro.mcc.avroevent.ServingCellTechnologyEnum technology;
  @Deprecated public com.bralatro.mcc.avroevent.MobileDataStateEnum mobile_data_state;
  @Deprecated public com.bralatro.mcc.avroevent.CallStateEnum call_state;
  @Deprecated public java.lang.Integer signal;
  @Deprecated public java.lang.Integer size;
  /**
   * Cell id
   */
  @Deprecated public java.lang.Integer cid;
  /**
   * Long cell id
   */
  @Deprecated public java.lang.Long long_cid;
  /**
   * Location area code
   */
  @Deprecated public java.lang.Integer lac;
  /**
   * Mobile network code
   */
  @Deprecated public java.lang.Integer mnc;
  /**
   * Mobile country code
   */
  @Deprecated public java.lang.Integer mcc;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>. 
   */
  public EventSpeedtestPointRecord() {}

  /**
   * All-args constructor.
   * @param elapsed The new value for elapsed
   * @param rate The new value for rate
   * @param service_state The new value for service_state
   * @param technology The new value for technology
   * @param mobile_data_state The new value for mobile_data_state
   * @param call_state The new value for call_state
   * @param signal The new value for signal
   * @param size The new value for size
   * @param cid Cell id
   * @param long_cid Long cell id
   * @param lac Location area code
   * @param mnc Mobile network code
   * @param mcc Mobile country code
   */
  public EventSpeedtestPointRecord(java.lang.Integer elapsed, java.lang.Integer rate, com.bralatro.mcc.avroevent.ServiceStateEnum service_state, com.bralatro.mcc.avroevent.ServingCellTechnologyEnum technology, com.bralatro.mcc.avroevent.MobileDataStateEnum mobile_data_state, com.bralatro.mcc.avroevent.CallStateEnum call_state, java.lang.Integer signal, java.lang.Integer size, java.lang.Integer cid, java.lang.Long long_cid, java.lang.Integer lac, java.lang.Integer mnc, java.lang.Integer mcc) {
    // Stores the arguments as given, with no schema validation. Passing null for a field is the
    // same as leaving it at its schema default.
    this.elapsed = elapsed;
    this.rate = rate;
    this.service_state = service_state;
    this.technology = technology;
    this.mobile_data_state = mobile_data_state;
    this.call_state = call_state;
    this.signal = signal;
    this.size = size;
    this.cid = cid;
    this.long_cid = long_cid;
    this.lac = lac;
    this.mnc = mnc;
    this.mcc = mcc;
  }

  /**
   * Gets the value of the 'elapsed' field.
   * @return The value of the 'elapsed' field.
   */
  public java.lang.Integer getElapsed() {
    return elapsed;
  }

  /**
   * Sets the value of the 'elapsed' field.
   * @param value the value to set.
   */
  public void setElapsed(java.lang.Integer value) {
    this.elapsed = value;
  }

  /**
   * Gets the value of the 'rate' field.
   * @return The value of the 'rate' field.
   */
  public java.lang.Integer getRate() {
    return rate;
  }

  /**
   * Sets the value of the 'rate' field.
   * @param value the value to set.
   */
  public void setRate(java.lang.Integer value) {
    this.rate = value;
  }

  /**
   * Gets the value of the 'service_state' field.
   * @return The value of the 'service_state' field.
   */
  public com.bralatro.mcc.avroevent.ServiceStateEnum getServiceState() {
    return service_state;
  }

  /**
   * Sets the value of the 'service_state' field.
   * @param value the value to set.
   */
  public void setServiceState(com.bralatro.mcc.avroevent.ServiceStateEnum value) {
    this.service_state = value;
  }

  /**
   * Gets the value of the 'technology' field.
   * @return The value of the 'technology' field.
   */
  public com.bralatro.mcc.avroevent.ServingCellTechnologyEnum getTechnology() {
    return technology;
  }

  /**
   * Sets the value of the 'technology' field.
   * @param value the value to set.
   */
  public void setTechnology(com.bralatro.mcc.avroevent.ServingCellTechnologyEnum value) {
    this.technology = value;
  }

  /**
   * Gets the value of the 'mobile_data_state' field.
   * @return The value of the 'mobile_data_state' field.
   */
  public com.bralatro.mcc.avroevent.MobileDataStateEnum getMobileDataState() {
    return mobile_data_state;
  }

  /**
   * Sets the value of the 'mobile_data_state' field.
   * @param value the value to set.
   */
  public void setMobileDataState(com.bralatro.mcc.avroevent.MobileDataStateEnum value) {
    this.mobile_data_state = value;
  }

  /**
   * Gets the value of the 'call_state' field.
   * @return The value of the 'call_state' field.
   */
  public com.bralatro.mcc.avroevent.CallStateEnum getCallState() {
    return call_state;
  }

  /**
   * Sets the value of the 'call_state' field.
   * @param value the value to set.
   */
  public void setCallState(com.bralatro.mcc.avroevent.CallStateEnum value) {
    this.call_state = value;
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
   * Gets the value of the 'size' field.
   * @return The value of the 'size' field.
   */
  public java.lang.Integer getSize() {
    return size;
  }

  /**
   * Sets the value of the 'size' field.
   * @param value the value to set.
   */
  public void setSize(java.lang.Integer value) {
    this.size = value;
  }

  /**
   * Gets the value of the 'cid' field.
   * @return Cell id
   */
  public java.lang.Integer getCid() {
    return cid;
  }

  /**
   * Sets the value of the 'cid' field.
   * Cell id
   * @param value the value to set.
   */
  public void setCid(java.lang.Integer value) {
    this.cid = value;
  }

  /**
   * Gets the value of the 'long_cid' field.
   * @return Long cell id
   */
  public java.lang.Long getLongCid() {
    return long_cid;
  }

  /**
   * Sets the value of the 'long_cid' field.
   * Long cell id
   * @param value the value to set.
   */
  public void setLongCid(java.lang.Long value) {
    this.long_cid = value;
  }

  /**
   * Gets the value of the 'lac' field.
   * @return Location area code
   */
  public java.lang.Integer getLac() {
    return lac;
  }

  /**
   * Sets the value of the 'lac' field.
   * Location area code
   * @param value the value to set.
   */
  public void setLac(java.lang.Integer value) {
    this.lac = value;
  }

  /**
   * Gets the value of the 'mnc' field.
   * @return Mobile network code
   */
  public java.lang.Integer getMnc() {
    return mnc;
  }

  /**
   * Sets the value of the 'mnc' field.
   * Mobile network code
   * @param value the value to set.
   */
  public void setMnc(java.lang.Integer value) {
    this.mnc = value;
  }

  /**
   * Gets the value of the 'mcc' field.
   * @return Mobile country code
   */
  public java.lang.Integer getMcc() {
    return mcc;
  }

  /**
   * Sets the value of the 'mcc' field.
   * Mobile country code
   * @param value the value to set.
   */
  public void setMcc(java.lang.Integer value) {
    this.mcc = value;
  }

  /**
   * Creates a new EventSpeedtestPointRecord RecordBuilder.
   * @return A new EventSpeedtestPointRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder newBuilder() {
    return new com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder();
  }
  
  /**
   * Creates a new EventSpeedtestPointRecord RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new EventSpeedtestPointRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder newBuilder(com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder other) {
    return new com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder(other);
  }
  
  /**
   * Creates a new EventSpeedtestPointRecord RecordBuilder by copying an existing EventSpeedtestPointRecord instance.
   * @param other The existing instance to copy.
   * @return A new EventSpeedtestPointRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder newBuilder(com.bralatro.mcc.avroevent.EventSpeedtestPointRecord other) {
    return new com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder(other);
  }
  
  /**
   * RecordBuilder for EventSpeedtestPointRecord instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<EventSpeedtestPointRecord> {

    public java.lang.Integer elapsed;
    public java.lang.Integer rate;
    public com.bralatro.mcc.avroevent.ServiceStateEnum service_state;
    public com.bralatro.mcc.avroevent.ServingCellTechnologyEnum technology;
    public com.bralatro.mcc.avroevent.MobileDataStateEnum mobile_data_state;
    public com.bralatro.mcc.avroevent.CallStateEnum call_state;
    public java.lang.Integer signal;
    public java.lang.Integer size;
    /** Cell id */
    public java.lang.Integer cid;
    /** Long cell id */
    public java.lang.Long long_cid;
    /** Location area code */
    public java.lang.Integer lac;
    /** Mobile network code */
    public java.lang.Integer mnc;
    /** Mobile country code */
    public java.lang.Integer mcc;

    /** Creates a new Builder */
    public Builder() {
      // Starts with no field marked as set, so build() fills every field from its schema default
      // (null).
      super(SCHEMA$);
    }
    
    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder other) {
      // The base constructor copies the other builder's state. The per-field blocks below then
      // copy each value. Because every field's union admits null, isValidValue passes even for
      // null values, so each field ends up flagged as set.
      super(other);
      if (isValidValue(fields()[0], other.elapsed)) {
        this.elapsed = data().deepCopy(fields()[0].schema(), other.elapsed);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.rate)) {
        this.rate = data().deepCopy(fields()[1].schema(), other.rate);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.service_state)) {
        this.service_state = data().deepCopy(fields()[2].schema(), other.service_state);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.technology)) {
        this.technology = data().deepCopy(fields()[3].schema(), other.technology);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.mobile_data_state)) {
        this.mobile_data_state = data().deepCopy(fields()[4].schema(), other.mobile_data_state);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.call_state)) {
        this.call_state = data().deepCopy(fields()[5].schema(), other.call_state);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.signal)) {
        this.signal = data().deepCopy(fields()[6].schema(), other.signal);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.size)) {
        this.size = data().deepCopy(fields()[7].schema(), other.size);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.cid)) {
        this.cid = data().deepCopy(fields()[8].schema(), other.cid);
        fieldSetFlags()[8] = true;
      }
      if (isValidValue(fields()[9], other.long_cid)) {
        this.long_cid = data().deepCopy(fields()[9].schema(), other.long_cid);
        fieldSetFlags()[9] = true;
      }
      if (isValidValue(fields()[10], other.lac)) {
        this.lac = data().deepCopy(fields()[10].schema(), other.lac);
        fieldSetFlags()[10] = true;
      }
      if (isValidValue(fields()[11], other.mnc)) {
        this.mnc = data().deepCopy(fields()[11].schema(), other.mnc);
        fieldSetFlags()[11] = true;
      }
      if (isValidValue(fields()[12], other.mcc)) {
        this.mcc = data().deepCopy(fields()[12].schema(), other.mcc);
        fieldSetFlags()[12] = true;
      }
    }
    
    /**
     * Creates a Builder by copying an existing EventSpeedtestPointRecord instance
     * @param other The existing instance to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.EventSpeedtestPointRecord other) {
            // Same per-field copy as the builder copy constructor, but the flags start from a
            // fresh builder. Since null is valid for every field here, all thirteen flags end up
            // true after copying a record.
            super(SCHEMA$);
      if (isValidValue(fields()[0], other.elapsed)) {
        this.elapsed = data().deepCopy(fields()[0].schema(), other.elapsed);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.rate)) {
        this.rate = data().deepCopy(fields()[1].schema(), other.rate);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.service_state)) {
        this.service_state = data().deepCopy(fields()[2].schema(), other.service_state);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.technology)) {
        this.technology = data().deepCopy(fields()[3].schema(), other.technology);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.mobile_data_state)) {
        this.mobile_data_state = data().deepCopy(fields()[4].schema(), other.mobile_data_state);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.call_state)) {
        this.call_state = data().deepCopy(fields()[5].schema(), other.call_state);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.signal)) {
        this.signal = data().deepCopy(fields()[6].schema(), other.signal);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.size)) {
        this.size = data().deepCopy(fields()[7].schema(), other.size);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.cid)) {
        this.cid = data().deepCopy(fields()[8].schema(), other.cid);
        fieldSetFlags()[8] = true;
      }
      if (isValidValue(fields()[9], other.long_cid)) {
        this.long_cid = data().deepCopy(fields()[9].schema(), other.long_cid);
        fieldSetFlags()[9] = true;
      }
      if (isValidValue(fields()[10], other.lac)) {
        this.lac = data().deepCopy(fields()[10].schema(), other.lac);
        fieldSetFlags()[10] = true;
      }
      if (isValidValue(fields()[11], other.mnc)) {
        this.mnc = data().deepCopy(fields()[11].schema(), other.mnc);
        fieldSetFlags()[11] = true;
      }
      if (isValidValue(fields()[12], other.mcc)) {
        this.mcc = data().deepCopy(fields()[12].schema(), other.mcc);
        fieldSetFlags()[12] = true;
      }
    }

    /**
      * Gets the value of the 'elapsed' field.
      * @return The value.
      */
    public java.lang.Integer getElapsed() {
      return elapsed;
    }

    /**
      * Sets the value of the 'elapsed' field.
      * @param value The value of 'elapsed'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder setElapsed(java.lang.Integer value) {
      // Validation only rejects a value the field's schema cannot hold. null passes because the
      // union includes "null", and setting null still marks the field as set.
      validate(fields()[0], value);
      this.elapsed = value;
      fieldSetFlags()[0] = true;
      return this; 
    }

    /**
      * Checks whether the 'elapsed' field has been set.
      * @return True if the 'elapsed' field has been set, false otherwise.
      */
    public boolean hasElapsed() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'elapsed' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder clearElapsed() {
      // Clearing differs from setting null in that the flag goes back to false. build() then takes
      // the schema default, which for this field is also null, so the built record is the same
      // either way.
      elapsed = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'rate' field.
      * @return The value.
      */
    public java.lang.Integer getRate() {
      return rate;
    }

    /**
      * Sets the value of the 'rate' field.
      * @param value The value of 'rate'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder setRate(java.lang.Integer value) {
      validate(fields()[1], value);
      this.rate = value;
      fieldSetFlags()[1] = true;
      return this; 
    }

    /**
      * Checks whether the 'rate' field has been set.
      * @return True if the 'rate' field has been set, false otherwise.
      */
    public boolean hasRate() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'rate' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder clearRate() {
      rate = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'service_state' field.
      * @return The value.
      */
    public com.bralatro.mcc.avroevent.ServiceStateEnum getServiceState() {
      return service_state;
    }

    /**
      * Sets the value of the 'service_state' field.
      * @param value The value of 'service_state'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder setServiceState(com.bralatro.mcc.avroevent.ServiceStateEnum value) {
      validate(fields()[2], value);
      this.service_state = value;
      fieldSetFlags()[2] = true;
      return this; 
    }

    /**
      * Checks whether the 'service_state' field has been set.
      * @return True if the 'service_state' field has been set, false otherwise.
      */
    public boolean hasServiceState() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'service_state' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder clearServiceState() {
      service_state = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'technology' field.
      * @return The value.
      */
    public com.bralatro.mcc.avroevent.ServingCellTechnologyEnum getTechnology() {
      return technology;
    }

    /**
      * Sets the value of the 'technology' field.
      * @param value The value of 'technology'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder setTechnology(com.bralatro.mcc.avroevent.ServingCellTechnologyEnum value) {
      validate(fields()[3], value);
      this.technology = value;
      fieldSetFlags()[3] = true;
      return this; 
    }

    /**
      * Checks whether the 'technology' field has been set.
      * @return True if the 'technology' field has been set, false otherwise.
      */
    public boolean hasTechnology() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'technology' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder clearTechnology() {
      technology = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'mobile_data_state' field.
      * @return The value.
      */
    public com.bralatro.mcc.avroevent.MobileDataStateEnum getMobileDataState() {
      return mobile_data_state;
    }

    /**
      * Sets the value of the 'mobile_data_state' field.
      * @param value The value of 'mobile_data_state'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder setMobileDataState(com.bralatro.mcc.avroevent.MobileDataStateEnum value) {
      validate(fields()[4], value);
      this.mobile_data_state = value;
      fieldSetFlags()[4] = true;
      return this; 
    }

    /**
      * Checks whether the 'mobile_data_state' field has been set.
      * @return True if the 'mobile_data_state' field has been set, false otherwise.
      */
    public boolean hasMobileDataState() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'mobile_data_state' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder clearMobileDataState() {
      mobile_data_state = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'call_state' field.
      * @return The value.
      */
    public com.bralatro.mcc.avroevent.CallStateEnum getCallState() {
      return call_state;
    }

    /**
      * Sets the value of the 'call_state' field.
      * @param value The value of 'call_state'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder setCallState(com.bralatro.mcc.avroevent.CallStateEnum value) {
      validate(fields()[5], value);
      this.call_state = value;
      fieldSetFlags()[5] = true;
      return this; 
    }

    /**
      * Checks whether the 'call_state' field has been set.
      * @return True if the 'call_state' field has been set, false otherwise.
      */
    public boolean hasCallState() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'call_state' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder clearCallState() {
      call_state = null;
      fieldSetFlags()[5] = false;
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
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder setSignal(java.lang.Integer value) {
      validate(fields()[6], value);
      this.signal = value;
      fieldSetFlags()[6] = true;
      return this; 
    }

    /**
      * Checks whether the 'signal' field has been set.
      * @return True if the 'signal' field has been set, false otherwise.
      */
    public boolean hasSignal() {
      return fieldSetFlags()[6];
    }


    /**
      * Clears the value of the 'signal' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder clearSignal() {
      signal = null;
      fieldSetFlags()[6] = false;
      return this;
    }

    /**
      * Gets the value of the 'size' field.
      * @return The value.
      */
    public java.lang.Integer getSize() {
      return size;
    }

    /**
      * Sets the value of the 'size' field.
      * @param value The value of 'size'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder setSize(java.lang.Integer value) {
      validate(fields()[7], value);
      this.size = value;
      fieldSetFlags()[7] = true;
      return this; 
    }

    /**
      * Checks whether the 'size' field has been set.
      * @return True if the 'size' field has been set, false otherwise.
      */
    public boolean hasSize() {
      return fieldSetFlags()[7];
    }


    /**
      * Clears the value of the 'size' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder clearSize() {
      size = null;
      fieldSetFlags()[7] = false;
      return this;
    }

    /**
      * Gets the value of the 'cid' field.
      * Cell id
      * @return The value.
      */
    public java.lang.Integer getCid() {
      return cid;
    }

    /**
      * Sets the value of the 'cid' field.
      * Cell id
      * @param value The value of 'cid'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder setCid(java.lang.Integer value) {
      validate(fields()[8], value);
      this.cid = value;
      fieldSetFlags()[8] = true;
      return this; 
    }

    /**
      * Checks whether the 'cid' field has been set.
      * Cell id
      * @return True if the 'cid' field has been set, false otherwise.
      */
    public boolean hasCid() {
      return fieldSetFlags()[8];
    }


    /**
      * Clears the value of the 'cid' field.
      * Cell id
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder clearCid() {
      cid = null;
      fieldSetFlags()[8] = false;
      return this;
    }

    /**
      * Gets the value of the 'long_cid' field.
      * Long cell id
      * @return The value.
      */
    public java.lang.Long getLongCid() {
      return long_cid;
    }

    /**
      * Sets the value of the 'long_cid' field.
      * Long cell id
      * @param value The value of 'long_cid'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder setLongCid(java.lang.Long value) {
      validate(fields()[9], value);
      this.long_cid = value;
      fieldSetFlags()[9] = true;
      return this; 
    }

    /**
      * Checks whether the 'long_cid' field has been set.
      * Long cell id
      * @return True if the 'long_cid' field has been set, false otherwise.
      */
    public boolean hasLongCid() {
      return fieldSetFlags()[9];
    }


    /**
      * Clears the value of the 'long_cid' field.
      * Long cell id
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder clearLongCid() {
      long_cid = null;
      fieldSetFlags()[9] = false;
      return this;
    }

    /**
      * Gets the value of the 'lac' field.
      * Location area code
      * @return The value.
      */
    public java.lang.Integer getLac() {
      return lac;
    }

    /**
      * Sets the value of the 'lac' field.
      * Location area code
      * @param value The value of 'lac'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder setLac(java.lang.Integer value) {
      validate(fields()[10], value);
      this.lac = value;
      fieldSetFlags()[10] = true;
      return this; 
    }

    /**
      * Checks whether the 'lac' field has been set.
      * Location area code
      * @return True if the 'lac' field has been set, false otherwise.
      */
    public boolean hasLac() {
      return fieldSetFlags()[10];
    }


    /**
      * Clears the value of the 'lac' field.
      * Location area code
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder clearLac() {
      lac = null;
      fieldSetFlags()[10] = false;
      return this;
    }

    /**
      * Gets the value of the 'mnc' field.
      * Mobile network code
      * @return The value.
      */
    public java.lang.Integer getMnc() {
      return mnc;
    }

    /**
      * Sets the value of the 'mnc' field.
      * Mobile network code
      * @param value The value of 'mnc'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder setMnc(java.lang.Integer value) {
      validate(fields()[11], value);
      this.mnc = value;
      fieldSetFlags()[11] = true;
      return this; 
    }

    /**
      * Checks whether the 'mnc' field has been set.
      * Mobile network code
      * @return True if the 'mnc' field has been set, false otherwise.
      */
    public boolean hasMnc() {
      return fieldSetFlags()[11];
    }


    /**
      * Clears the value of the 'mnc' field.
      * Mobile network code
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder clearMnc() {
      mnc = null;
      fieldSetFlags()[11] = false;
      return this;
    }

    /**
      * Gets the value of the 'mcc' field.
      * Mobile country code
      * @return The value.
      */
    public java.lang.Integer getMcc() {
      return mcc;
    }

    /**
      * Sets the value of the 'mcc' field.
      * Mobile country code
      * @param value The value of 'mcc'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder setMcc(java.lang.Integer value) {
      validate(fields()[12], value);
      this.mcc = value;
      fieldSetFlags()[12] = true;
      return this; 
    }

    /**
      * Checks whether the 'mcc' field has been set.
      * Mobile country code
      * @return True if the 'mcc' field has been set, false otherwise.
      */
    public boolean hasMcc() {
      return fieldSetFlags()[12];
    }


    /**
      * Clears the value of the 'mcc' field.
      * Mobile country code
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventSpeedtestPointRecord.Builder clearMcc() {
      mcc = null;
      fieldSetFlags()[12] = false;
      return this;
    }

    @Override
    public EventSpeedtestPointRecord build() {
      try {
        // A field whose flag is set keeps the builder's value even when it is null. Only unset
        // fields fall back to defaultValue, which yields null for every field of this schema.
        EventSpeedtestPointRecord record = new EventSpeedtestPointRecord();
        record.elapsed = fieldSetFlags()[0] ? this.elapsed : (java.lang.Integer) defaultValue(fields()[0]);
        record.rate = fieldSetFlags()[1] ? this.rate : (java.lang.Integer) defaultValue(fields()[1]);
        record.service_state = fieldSetFlags()[2] ? this.service_state : (com.bralatro.mcc.avroevent.ServiceStateEnum) defaultValue(fields()[2]);
        record.technology = fieldSetFlags()[3] ? this.technology : (com.bralatro.mcc.avroevent.ServingCellTechnologyEnum) defaultValue(fields()[3]);
        record.mobile_data_state = fieldSetFlags()[4] ? this.mobile_data_state : (com.bralatro.mcc.avroevent.MobileDataStateEnum) defaultValue(fields()[4]);
        record.call_state = fieldSetFlags()[5] ? this.call_state : (com.bralatro.mcc.avroevent.CallStateEnum) defaultValue(fields()[5]);
        record.signal = fieldSetFlags()[6] ? this.signal : (java.lang.Integer) defaultValue(fields()[6]);
        record.size = fieldSetFlags()[7] ? this.size : (java.lang.Integer) defaultValue(fields()[7]);
        record.cid = fieldSetFlags()[8] ? this.cid : (java.lang.Integer) defaultValue(fields()[8]);
        record.long_cid = fieldSetFlags()[9] ? this.long_cid : (java.lang.Long) defaultValue(fields()[9]);
        record.lac = fieldSetFlags()[10] ? this.lac : (java.lang.Integer) defaultValue(fields()[10]);
        record.mnc = fieldSetFlags()[11] ? this.mnc : (java.lang.Integer) defaultValue(fields()[11]);
        record.mcc = fieldSetFlags()[12] ? this.mcc : (java.lang.Integer) defaultValue(fields()[12]);
        return record;
      } catch (Exception e) {
        // Any failure while resolving defaults or casting is rethrown unchecked, so build()
        // declares no checked exception.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  /**
   * Static fields are initialized in the order they appear, and ENCODER, DECODER, WRITER$ and
   * READER$ below read MODEL$ and SCHEMA$. Those two must stay declared above them, or the others
   * would be built with null.
   */
  public static org.apache.avro.specific.SpecificData MODEL$ = new org.apache.avro.specific.SpecificData();

  /**
   * One shared encoder backs every toByteBuffer call on this class.
   */
  public static final org.apache.avro.message.BinaryMessageEncoder<EventSpeedtestPointRecord> ENCODER =
      new org.apache.avro.message.BinaryMessageEncoder<EventSpeedtestPointRecord>(MODEL$, SCHEMA$);

  /**
   * Shared decoder with SCHEMA$ as both the expected and the only known writer schema.
   */
  public static final org.apache.avro.message.BinaryMessageDecoder<EventSpeedtestPointRecord> DECODER =
      new org.apache.avro.message.BinaryMessageDecoder<EventSpeedtestPointRecord>(MODEL$, SCHEMA$);

  /**
   * Writer used by writeExternal. It emits plain binary fields in schema order with no schema or
   * fingerprint, so the reading side must use the same schema.
   */
  public static final org.apache.avro.io.DatumWriter
    WRITER$ = MODEL$.createDatumWriter(SCHEMA$);

  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    // Java serialization of this record goes through Avro binary encoding rather than default
    // field serialization.
    WRITER$.write(this, org.apache.avro.specific.SpecificData.getEncoder(out));
  }

  public static final org.apache.avro.io.DatumReader
    READER$ = MODEL$.createDatumReader(SCHEMA$);

  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // Reads back into this existing instance, overwriting every field. The bytes must have been
    // written with the same SCHEMA$ because no writer schema is carried with them.
    READER$.read(this, org.apache.avro.specific.SpecificData.getDecoder(in));
  }

}
