package com.bralatro.mcc.avroevent;

import org.apache.avro.message.SchemaStore;
import org.apache.avro.specific.SpecificData;

@org.apache.avro.specific.AvroGenerated
public class EventVideostreamtestPointRecord extends org.apache.avro.specific.SpecificRecordBase {
  /**
   * Changing this value makes previously Java-serialized instances fail to deserialize with an
   * InvalidClassException.
   */
  private static final long serialVersionUID = 6916077634859216223L;
  /**
   * The field order in this schema fixes indices 0 to 12 used by get, put, fields() and
   * fieldSetFlags(). Inserting, removing or reordering a field here without changing every switch
   * and index below makes them read and write the wrong field. Each union lists null first because
   * an Avro union default must match its first branch, so the default null would be invalid with
   * null second. Enum values are written as the symbol's position, so after reordering or
   * inserting symbols, data encoded earlier is only read correctly when the old schema is supplied
   * as the writer schema.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"EventVideostreamtestPointRecord\",\"namespace\":\"com.metricell.mcc.avroevent\",\"fields\":[{\"name\":\"elapsed\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"rate\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"service_state\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"ServiceStateEnum\",\"symbols\":[\"IN_SERVICE\",\"OUT_OF_SERVICE\",\"EMERGENCY_ONLY\",\"TELEPHONY_OFF\",\"SEARCHING\",\"DENIED\"]}],\"default\":null},{\"name\":\"technology\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"ServingCellTechnologyEnum\",\"symbols\":[\"T2G\",\"T3G\",\"T4G\",\"T5G\"]}],\"default\":null},{\"name\":\"mobile_data_state\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"MobileDataStateEnum\",\"symbols\":[\"DISCONNECTED\",\"CONNECTED\",\"DISABLED\",\"DISABLED_AVAILABLE\",\"DISCONNECTED_AVAILABLE\",\"UNAVAILABLE\"]}],\"default\":null},{\"name\":\"call_state\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"CallStateEnum\",\"symbols\":[\"IDLE\",\"RINGING\",\"OFF_HOOK\"]}],\"default\":null},{\"name\":\"signal\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"size\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"cid\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"long_cid\",\"type\":[\"null\",\"long\"],\"default\":null},{\"name\":\"lac\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"mnc\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"mcc\",\"type\":[\"null\",\"int\"],\"default\":null}]}");
  /**
   * MODEL$ is not final, but ENCODER, DECODER, WRITER$ and READER$ take it once during class
   * initialisation. Assigning a different model later does not change them.
   */
  public static org.apache.avro.specific.SpecificData MODEL$ = new org.apache.avro.specific.SpecificData();
  /**
   * Static fields initialise in textual order, so SCHEMA$ and MODEL$ must stay above this line or
   * the encoder would be built with null. The encoder writes Avro's single-object header, carrying
   * a fingerprint of SCHEMA$, ahead of the body.
   */
  public static final org.apache.avro.message.BinaryMessageEncoder<EventVideostreamtestPointRecord> ENCODER =
      new org.apache.avro.message.BinaryMessageEncoder<EventVideostreamtestPointRecord>(MODEL$, SCHEMA$);
  /**
   * This decoder knows only SCHEMA$. A buffer whose header fingerprint names another schema fails
   * to decode unless it goes through a decoder from createDecoder that can resolve that
   * fingerprint.
   */
  public static final org.apache.avro.message.BinaryMessageDecoder<EventVideostreamtestPointRecord> DECODER =
      new org.apache.avro.message.BinaryMessageDecoder<EventVideostreamtestPointRecord>(MODEL$, SCHEMA$);

  /**
   * Return the BinaryMessageDecoder instance used by this class.
   * @return the message decoder used by this class
   */
  public static org.apache.avro.message.BinaryMessageDecoder<EventVideostreamtestPointRecord> getDecoder() {
    // Every caller shares this one instance, which can only decode data written with SCHEMA$.
    return DECODER;
  }

  /**
   * Create a new BinaryMessageDecoder instance for this class that uses the specified {@link SchemaStore}.
   * @param resolver a {@link SchemaStore} used to find schemas by fingerprint
   * @return a BinaryMessageDecoder instance for this class backed by the given SchemaStore
   */
  public static org.apache.avro.message.BinaryMessageDecoder<EventVideostreamtestPointRecord> createDecoder(org.apache.avro.message.SchemaStore resolver) {
    // Each call builds a new decoder. The resolver lets it look up writer schemas by fingerprint
    // and resolve them against SCHEMA$, so data written with a different field set can still be
    // read.
    return new org.apache.avro.message.BinaryMessageDecoder<EventVideostreamtestPointRecord>(MODEL$, SCHEMA$, resolver);
  }

  /** Serializes this EventVideostreamtestPointRecord to a ByteBuffer. */
  public java.nio.ByteBuffer toByteBuffer() throws java.io.IOException {
    // Produces the header-prefixed form described at ENCODER, not the bare binary that
    // writeExternal writes. The two forms are not interchangeable.
    return ENCODER.encode(this);
  }

  /** Deserializes a EventVideostreamtestPointRecord from a ByteBuffer. */
  public static EventVideostreamtestPointRecord fromByteBuffer(
      java.nio.ByteBuffer b) throws java.io.IOException {
    // Uses the shared static DECODER. The input must start with the single-object header, and its
    // fingerprint must match SCHEMA$.
    return DECODER.decode(b);
  }

  /**
   * Returns the same shared instance that getSchema() returns for every record.
   */
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }

  /**
   * Writing these fields directly skips validation and has no set-flag to update. Every field is a
   * nullable union, so null is always a legal value here.
   */
  @Deprecated public java.lang.Integer elapsed;
  @Deprecated public java.lang.Integer rate;
  @Deprecated public ServiceStateEnum service_state;
  @Deprecated public ServingCellTechnologyEnum technology;
  @Deprecated public MobileDataStateEnum mobile_data_state;
  @Deprecated public CallStateEnum call_state;
  @Deprecated public java.lang.Integer signal;
  @Deprecated public java.lang.Integer size;
  @Deprecated public java.lang.Integer cid;
  @Deprecated public java.lang.Long long_cid;
  @Deprecated public java.lang.Integer lac;
  @Deprecated public java.lang.Integer mnc;
  @Deprecated public java.lang.Integer mcc;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>.
   */
  public EventVideostreamtestPointRecord() {}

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
   * @param cid The new value for cid
   * @param long_cid The new value for long_cid
   * @param lac The new value for lac
   * @param mnc The new value for mnc
   * @param mcc The new value for mcc
   */
  public EventVideostreamtestPointRecord(java.lang.Integer elapsed, java.lang.Integer rate, ServiceStateEnum service_state, ServingCellTechnologyEnum technology, MobileDataStateEnum mobile_data_state, CallStateEnum call_state, java.lang.Integer signal, java.lang.Integer size, java.lang.Integer cid, java.lang.Long long_cid, java.lang.Integer lac, java.lang.Integer mnc, java.lang.Integer mcc) {
    // Arguments are stored as given, with no validation. Null is accepted for every field and is
    // written as the union's null branch.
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

  @Override
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }

  @Override
  public java.lang.Object get(int field$) {
    // Indices follow the field order of SCHEMA$. Any index outside 0 to 12 throws
    // AvroRuntimeException.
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
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  @Override
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // The casts are unchecked at compile time. A value of the wrong type for its index throws
    // ClassCastException here, while null is accepted for every index.
    switch (field$) {
    case 0: elapsed = (java.lang.Integer)value$; break;
    case 1: rate = (java.lang.Integer)value$; break;
    case 2: service_state = (ServiceStateEnum)value$; break;
    case 3: technology = (ServingCellTechnologyEnum)value$; break;
    case 4: mobile_data_state = (MobileDataStateEnum)value$; break;
    case 5: call_state = (CallStateEnum)value$; break;
    case 6: signal = (java.lang.Integer)value$; break;
    case 7: size = (java.lang.Integer)value$; break;
    case 8: cid = (java.lang.Integer)value$; break;
    // long_cid is the only long field. Putting an Integer at index 9 throws ClassCastException,
    // even though cid at index 8 takes an Integer.
    case 9: long_cid = (java.lang.Long)value$; break;
    case 10: lac = (java.lang.Integer)value$; break;
    case 11: mnc = (java.lang.Integer)value$; break;
    case 12: mcc = (java.lang.Integer)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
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
  public ServiceStateEnum getServiceState() {
    return service_state;
  }


  /**
   * Sets the value of the 'service_state' field.
   * @param value the value to set.
   */
  public void setServiceState(ServiceStateEnum value) {
    this.service_state = value;
  }

  /**
   * Gets the value of the 'technology' field.
   * @return The value of the 'technology' field.
   */
  public ServingCellTechnologyEnum getTechnology() {
    return technology;
  }


  /**
   * Sets the value of the 'technology' field.
   * @param value the value to set.
   */
  public void setTechnology(ServingCellTechnologyEnum value) {
    this.technology = value;
  }

  /**
   * Gets the value of the 'mobile_data_state' field.
   * @return The value of the 'mobile_data_state' field.
   */
  public MobileDataStateEnum getMobileDataState() {
    return mobile_data_state;
  }


  /**
   * Sets the value of the 'mobile_data_state' field.
   * @param value the value to set.
   */
  public void setMobileDataState(MobileDataStateEnum value) {
    this.mobile_data_state = value;
  }

  /**
   * Gets the value of the 'call_state' field.
   * @return The value of the 'call_state' field.
   */
  public CallStateEnum getCallState() {
    return call_state;
  }


  /**
   * Sets the value of the 'call_state' field.
   * @param value the value to set.
   */
  public void setCallState(CallStateEnum value) {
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
   * @return The value of the 'cid' field.
   */
  public java.lang.Integer getCid() {
    return cid;
  }


  /**
   * Sets the value of the 'cid' field.
   * @param value the value to set.
   */
  public void setCid(java.lang.Integer value) {
    this.cid = value;
  }

  /**
   * Gets the value of the 'long_cid' field.
   * @return The value of the 'long_cid' field.
   */
  public java.lang.Long getLongCid() {
    return long_cid;
  }


  /**
   * Sets the value of the 'long_cid' field.
   * @param value the value to set.
   */
  public void setLongCid(java.lang.Long value) {
    this.long_cid = value;
  }

  /**
   * Gets the value of the 'lac' field.
   * @return The value of the 'lac' field.
   */
  public java.lang.Integer getLac() {
    return lac;
  }


  /**
   * Sets the value of the 'lac' field.
   * @param value the value to set.
   */
  public void setLac(java.lang.Integer value) {
    this.lac = value;
  }

  /**
   * Gets the value of the 'mnc' field.
   * @return The value of the 'mnc' field.
   */
  public java.lang.Integer getMnc() {
    return mnc;
  }


  /**
   * Sets the value of the 'mnc' field.
   * @param value the value to set.
   */
  public void setMnc(java.lang.Integer value) {
    this.mnc = value;
  }

  /**
   * Gets the value of the 'mcc' field.
   * @return The value of the 'mcc' field.
   */
  public java.lang.Integer getMcc() {
    return mcc;
  }


  /**
   * Sets the value of the 'mcc' field.
   * @param value the value to set.
   */
  public void setMcc(java.lang.Integer value) {
    this.mcc = value;
  }

  /**
   * Creates a new EventVideostreamtestPointRecord RecordBuilder.
   * @return A new EventVideostreamtestPointRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder newBuilder() {
    return new com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder();
  }

  /**
   * Creates a new EventVideostreamtestPointRecord RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new EventVideostreamtestPointRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder newBuilder(com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder other) {
    return new com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder(other);
  }

  /**
   * Creates a new EventVideostreamtestPointRecord RecordBuilder by copying an existing EventVideostreamtestPointRecord instance.
   * @param other The existing instance to copy.
   * @return A new EventVideostreamtestPointRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder newBuilder(com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord other) {
    // Every field of other, including null ones, is copied and marked set in the returned builder.
    return new com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder(other);
  }

  /**
   * RecordBuilder for EventVideostreamtestPointRecord instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<EventVideostreamtestPointRecord> {

    /**
     * Assigning these directly leaves fieldSetFlags() untouched, so build() ignores the value and
     * uses the schema default unless the matching setter was called.
     */
    public java.lang.Integer elapsed;
    public java.lang.Integer rate;
    public ServiceStateEnum service_state;
    public ServingCellTechnologyEnum technology;
    public MobileDataStateEnum mobile_data_state;
    public CallStateEnum call_state;
    public java.lang.Integer signal;
    public java.lang.Integer size;
    public java.lang.Integer cid;
    public java.lang.Long long_cid;
    public java.lang.Integer lac;
    public java.lang.Integer mnc;
    public java.lang.Integer mcc;

    /** Creates a new Builder */
    public Builder() {
      // All field-set flags start false. Calling build() on a fresh builder therefore gives a
      // record with every field null, which is the default for each field.
      super(SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder other) {
      // super(other) carries over the other builder's schema and field-set flags. The checks below
      // then copy each value and mark it set, so every flag ends up true.
      super(other);
      // isValidValue accepts null for a field whose union has a null branch, and every field here
      // has one, so each field is copied and marked set even when its value is null.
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
     * Creates a Builder by copying an existing EventVideostreamtestPointRecord instance
     * @param other The existing instance to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord other) {
      // Unlike the builder-copy constructor, this one starts from fresh, all-false flags. By the
      // checks below, every field of other is copied and marked set, so build() returns other's
      // values, nulls included, rather than schema defaults.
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
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder setElapsed(java.lang.Integer value) {
      // validate rejects null only for a field that cannot be null. Every field here is nullable,
      // so null is accepted and still marks the field set.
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
      // Reports whether a value was set, not whether it is non-null. After setElapsed(null) this
      // returns true.
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'elapsed' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder clearElapsed() {
      // Clearing also nulls the value, and build() then takes the schema default, which is null as
      // well. The only difference from setElapsed(null) shows in hasElapsed().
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
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder setRate(java.lang.Integer value) {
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
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder clearRate() {
      rate = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'service_state' field.
      * @return The value.
      */
    public ServiceStateEnum getServiceState() {
      return service_state;
    }


    /**
      * Sets the value of the 'service_state' field.
      * @param value The value of 'service_state'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder setServiceState(ServiceStateEnum value) {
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
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder clearServiceState() {
      service_state = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'technology' field.
      * @return The value.
      */
    public ServingCellTechnologyEnum getTechnology() {
      return technology;
    }


    /**
      * Sets the value of the 'technology' field.
      * @param value The value of 'technology'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder setTechnology(ServingCellTechnologyEnum value) {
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
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder clearTechnology() {
      technology = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'mobile_data_state' field.
      * @return The value.
      */
    public MobileDataStateEnum getMobileDataState() {
      return mobile_data_state;
    }


    /**
      * Sets the value of the 'mobile_data_state' field.
      * @param value The value of 'mobile_data_state'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder setMobileDataState(MobileDataStateEnum value) {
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
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder clearMobileDataState() {
      mobile_data_state = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'call_state' field.
      * @return The value.
      */
    public CallStateEnum getCallState() {
      return call_state;
    }


    /**
      * Sets the value of the 'call_state' field.
      * @param value The value of 'call_state'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder setCallState(CallStateEnum value) {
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
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder clearCallState() {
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
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder setSignal(java.lang.Integer value) {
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
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder clearSignal() {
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
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder setSize(java.lang.Integer value) {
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
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder clearSize() {
      size = null;
      fieldSetFlags()[7] = false;
      return this;
    }

    /**
      * Gets the value of the 'cid' field.
      * @return The value.
      */
    public java.lang.Integer getCid() {
      return cid;
    }


    /**
      * Sets the value of the 'cid' field.
      * @param value The value of 'cid'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder setCid(java.lang.Integer value) {
      validate(fields()[8], value);
      this.cid = value;
      fieldSetFlags()[8] = true;
      return this;
    }

    /**
      * Checks whether the 'cid' field has been set.
      * @return True if the 'cid' field has been set, false otherwise.
      */
    public boolean hasCid() {
      return fieldSetFlags()[8];
    }


    /**
      * Clears the value of the 'cid' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder clearCid() {
      cid = null;
      fieldSetFlags()[8] = false;
      return this;
    }

    /**
      * Gets the value of the 'long_cid' field.
      * @return The value.
      */
    public java.lang.Long getLongCid() {
      return long_cid;
    }


    /**
      * Sets the value of the 'long_cid' field.
      * @param value The value of 'long_cid'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder setLongCid(java.lang.Long value) {
      validate(fields()[9], value);
      this.long_cid = value;
      fieldSetFlags()[9] = true;
      return this;
    }

    /**
      * Checks whether the 'long_cid' field has been set.
      * @return True if the 'long_cid' field has been set, false otherwise.
      */
    public boolean hasLongCid() {
      return fieldSetFlags()[9];
    }


    /**
      * Clears the value of the 'long_cid' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder clearLongCid() {
      long_cid = null;
      fieldSetFlags()[9] = false;
      return this;
    }

    /**
      * Gets the value of the 'lac' field.
      * @return The value.
      */
    public java.lang.Integer getLac() {
      return lac;
    }


    /**
      * Sets the value of the 'lac' field.
      * @param value The value of 'lac'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder setLac(java.lang.Integer value) {
      validate(fields()[10], value);
      this.lac = value;
      fieldSetFlags()[10] = true;
      return this;
    }

    /**
      * Checks whether the 'lac' field has been set.
      * @return True if the 'lac' field has been set, false otherwise.
      */
    public boolean hasLac() {
      return fieldSetFlags()[10];
    }


    /**
      * Clears the value of the 'lac' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder clearLac() {
      lac = null;
      fieldSetFlags()[10] = false;
      return this;
    }

    /**
      * Gets the value of the 'mnc' field.
      * @return The value.
      */
    public java.lang.Integer getMnc() {
      return mnc;
    }


    /**
      * Sets the value of the 'mnc' field.
      * @param value The value of 'mnc'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder setMnc(java.lang.Integer value) {
      validate(fields()[11], value);
      this.mnc = value;
      fieldSetFlags()[11] = true;
      return this;
    }

    /**
      * Checks whether the 'mnc' field has been set.
      * @return True if the 'mnc' field has been set, false otherwise.
      */
    public boolean hasMnc() {
      return fieldSetFlags()[11];
    }


    /**
      * Clears the value of the 'mnc' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder clearMnc() {
      mnc = null;
      fieldSetFlags()[11] = false;
      return this;
    }

    /**
      * Gets the value of the 'mcc' field.
      * @return The value.
      */
    public java.lang.Integer getMcc() {
      return mcc;
    }


    /**
      * Sets the value of the 'mcc' field.
      * @param value The value of 'mcc'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder setMcc(java.lang.Integer value) {
      validate(fields()[12], value);
      this.mcc = value;
      fieldSetFlags()[12] = true;
      return this;
    }

    /**
      * Checks whether the 'mcc' field has been set.
      * @return True if the 'mcc' field has been set, false otherwise.
      */
    public boolean hasMcc() {
      return fieldSetFlags()[12];
    }


    /**
      * Clears the value of the 'mcc' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord.Builder clearMcc() {
      mcc = null;
      fieldSetFlags()[12] = false;
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EventVideostreamtestPointRecord build() {
      // Unset fields fall back to defaultValue, which is null for every field of this schema.
      try {
        EventVideostreamtestPointRecord record = new EventVideostreamtestPointRecord();
        // This checks fieldSetFlags, not whether the builder field is null, so a value assigned
        // straight to the public builder field without its setter is dropped here.
        record.elapsed = fieldSetFlags()[0] ? this.elapsed : (java.lang.Integer) defaultValue(fields()[0]);
        record.rate = fieldSetFlags()[1] ? this.rate : (java.lang.Integer) defaultValue(fields()[1]);
        record.service_state = fieldSetFlags()[2] ? this.service_state : (ServiceStateEnum) defaultValue(fields()[2]);
        record.technology = fieldSetFlags()[3] ? this.technology : (ServingCellTechnologyEnum) defaultValue(fields()[3]);
        record.mobile_data_state = fieldSetFlags()[4] ? this.mobile_data_state : (MobileDataStateEnum) defaultValue(fields()[4]);
        record.call_state = fieldSetFlags()[5] ? this.call_state : (CallStateEnum) defaultValue(fields()[5]);
        record.signal = fieldSetFlags()[6] ? this.signal : (java.lang.Integer) defaultValue(fields()[6]);
        record.size = fieldSetFlags()[7] ? this.size : (java.lang.Integer) defaultValue(fields()[7]);
        record.cid = fieldSetFlags()[8] ? this.cid : (java.lang.Integer) defaultValue(fields()[8]);
        record.long_cid = fieldSetFlags()[9] ? this.long_cid : (java.lang.Long) defaultValue(fields()[9]);
        record.lac = fieldSetFlags()[10] ? this.lac : (java.lang.Integer) defaultValue(fields()[10]);
        record.mnc = fieldSetFlags()[11] ? this.mnc : (java.lang.Integer) defaultValue(fields()[11]);
        record.mcc = fieldSetFlags()[12] ? this.mcc : (java.lang.Integer) defaultValue(fields()[12]);
        return record;
      } catch (java.lang.Exception e) {
        // Any failure while resolving defaults is rethrown unchecked, so build() declares no
        // checked exception.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  /**
   * WRITER$ and READER$ both use SCHEMA$ as writer and reader schema. Output from writeExternal
   * therefore carries no schema or fingerprint, and it can only be read back with the same field
   * layout.
   */
  public static final org.apache.avro.io.DatumWriter<EventVideostreamtestPointRecord>
    WRITER$ = (org.apache.avro.io.DatumWriter<EventVideostreamtestPointRecord>)MODEL$.createDatumWriter(SCHEMA$);

  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    // Writes raw Avro binary for SCHEMA$ with no header, unlike toByteBuffer.
    WRITER$.write(this, SpecificData.getEncoder(out));
  }

  public static final org.apache.avro.io.DatumReader<EventVideostreamtestPointRecord>
    READER$ = (org.apache.avro.io.DatumReader<EventVideostreamtestPointRecord>)MODEL$.createDatumReader(SCHEMA$);

  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // Fills this existing instance in place and overwrites every schema field. The input must come
    // from writeExternal with the same schema.
    READER$.read(this, SpecificData.getDecoder(in));
  }

}
