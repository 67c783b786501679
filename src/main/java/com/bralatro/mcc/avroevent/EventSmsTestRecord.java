package com.bralatro.mcc.avroevent;

import org.apache.avro.message.SchemaStore;
import org.apache.avro.specific.AvroGenerated;
import org.apache.avro.specific.SpecificData;
import org.apache.avro.specific.SpecificRecordBase;

@AvroGenerated
public class EventSmsTestRecord extends SpecificRecordBase {
  private static final long serialVersionUID = -1151929873137206697L;
  /**
   * Field order here fixes the indices used by get, put, the Builder flags and defaultValue
   * lookups, and the binary layout. Reordering fields breaks every index-based switch below and
   * any data already written. Every field is a union with null first and a default of null, so
   * null is a legal value for all seven fields.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"EventSmsTestRecord\",\"namespace\":\"com.metricell.mcc.avroevent\",\"fields\":[{\"name\":\"message\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"status\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"EventSmsTestTypeEnum\",\"symbols\":[\"SUCCESS_SENT\",\"FAILED_SENT\",\"FAILED_SENT_NO_SERVICE\",\"FAILED_SENT_RADIO_OFF\",\"FAILED_TEST_TIMED_OUT\"]}],\"default\":null},{\"name\":\"error_code\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"originating_number\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"service_centre_timestamp\",\"type\":[\"null\",\"long\"],\"default\":null},{\"name\":\"send_time\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"smsc_delivery_time\",\"type\":[\"null\",\"int\"],\"default\":null}]}");
  /**
   * Not final. ENCODER, DECODER, WRITER$ and READER$ capture this instance during class
   * initialisation, so reassigning MODEL$ later does not change them.
   */
  public static org.apache.avro.specific.SpecificData MODEL$ = new org.apache.avro.specific.SpecificData();

  /**
   * Produces Avro single-object encoding, which puts a schema fingerprint header before the record
   * body.
   */
  public static final org.apache.avro.message.BinaryMessageEncoder ENCODER =
      new org.apache.avro.message.BinaryMessageEncoder(MODEL$, SCHEMA$);

  /**
   * Knows only SCHEMA$. Bytes whose fingerprint matches no known schema are rejected unless a
   * decoder from createDecoder is given a SchemaStore that can resolve it.
   */
  public static final org.apache.avro.message.BinaryMessageDecoder DECODER =
      new org.apache.avro.message.BinaryMessageDecoder(MODEL$, SCHEMA$);

  /**
   * Return the BinaryMessageDecoder instance used by this class.
   * @return the message decoder used by this class
   */
  public static org.apache.avro.message.BinaryMessageDecoder<EventSmsTestRecord> getDecoder() {
    return DECODER;
  }

  /**
   * Create a new BinaryMessageDecoder instance for this class that uses the specified {@link SchemaStore}.
   * @param resolver a {@link SchemaStore} used to find schemas by fingerprint
   * @return a BinaryMessageDecoder instance for this class backed by the given SchemaStore
   */
  public static org.apache.avro.message.BinaryMessageDecoder<EventSmsTestRecord> createDecoder(org.apache.avro.message.SchemaStore resolver) {
    // Each call builds a fresh decoder. Schemas found through the resolver are read into this
    // class's layout by Avro schema resolution.
    return new org.apache.avro.message.BinaryMessageDecoder<>(MODEL$, SCHEMA$, resolver);
  }

  /**
   * Serializes this EventSmsTestRecord to a ByteBuffer.
   * @return a buffer holding the serialized data for this instance
   * @throws java.io.IOException if this instance could not be serialized
   */
  public java.nio.ByteBuffer toByteBuffer() throws java.io.IOException {
    return ENCODER.encode(this);
  }

  /**
   * Deserializes a EventSmsTestRecord from a ByteBuffer.
   * @param b a byte buffer holding serialized data for an instance of this class
   * @return a EventSmsTestRecord instance decoded from the given buffer
   * @throws java.io.IOException if the given bytes could not be deserialized into an instance of this class
   */
  public static EventSmsTestRecord fromByteBuffer(
      java.nio.ByteBuffer b) throws java.io.IOException {
    // The cast is needed because DECODER is a raw type.
    return (EventSmsTestRecord) DECODER.decode(b);
  }

   /**
    * Public fields use the schema's snake_case names, while the Builder's fields are camelCase.
    * Code that copies between them must map names by hand.
    */
   @Deprecated public java.lang.CharSequence message;
   @Deprecated public EventSmsTestTypeEnum status;
   @Deprecated public java.lang.Integer error_code;
   @Deprecated public java.lang.CharSequence originating_number;
   @Deprecated public java.lang.Long service_centre_timestamp;
   @Deprecated public java.lang.Integer send_time;
   @Deprecated public java.lang.Integer smsc_delivery_time;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>. 
   */
  public EventSmsTestRecord() {}

  /**
   * All-args constructor.
   * @param message The new value for message
   * @param status The new value for status
   * @param error_code The new value for error_code
   * @param originating_number The new value for originating_number
   * @param service_centre_timestamp The new value for service_centre_timestamp
   * @param send_time The new value for send_time
   * @param smsc_delivery_time The new value for smsc_delivery_time
   */
  public EventSmsTestRecord(java.lang.CharSequence message, EventSmsTestTypeEnum status, java.lang.Integer error_code, java.lang.CharSequence originating_number, java.lang.Long service_centre_timestamp, java.lang.Integer send_time, java.lang.Integer smsc_delivery_time) {
    this.message = message;
    this.status = status;
    this.error_code = error_code;
    this.originating_number = originating_number;
    this.service_centre_timestamp = service_centre_timestamp;
    this.send_time = send_time;
    this.smsc_delivery_time = smsc_delivery_time;
  }

  /**
   * Every instance reports the same static schema, whatever values it holds.
   */
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // Indices 0 to 6 follow the field order in SCHEMA$. Any other index throws
    // AvroRuntimeException.
    switch (field$) {
    case 0: return message;
    case 1: return status;
    case 2: return error_code;
    case 3: return originating_number;
    case 4: return service_centre_timestamp;
    case 5: return send_time;
    case 6: return smsc_delivery_time;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // Values are cast without checking, so a value of the wrong type fails with ClassCastException
    // and leaves the field unchanged. The indices match get and SCHEMA$.
    switch (field$) {
    case 0: message = (java.lang.CharSequence)value$; break;
    case 1: status = (EventSmsTestTypeEnum)value$; break;
    case 2: error_code = (java.lang.Integer)value$; break;
    case 3: originating_number = (java.lang.CharSequence)value$; break;
    case 4: service_centre_timestamp = (java.lang.Long)value$; break;
    case 5: send_time = (java.lang.Integer)value$; break;
    case 6: smsc_delivery_time = (java.lang.Integer)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'message' field.
   * @return The value of the 'message' field.
   */
  public java.lang.CharSequence getMessage() {
    return message;
  }


  /**
   * Sets the value of the 'message' field.
   * @param value the value to set.
   */
  public void setMessage(java.lang.CharSequence value) {
    this.message = value;
  }

  /**
   * Gets the value of the 'status' field.
   * @return The value of the 'status' field.
   */
  public EventSmsTestTypeEnum getStatus() {
    return status;
  }


  /**
   * Sets the value of the 'status' field.
   * @param value the value to set.
   */
  public void setStatus(EventSmsTestTypeEnum value) {
    this.status = value;
  }

  /**
   * Gets the value of the 'error_code' field.
   * @return The value of the 'error_code' field.
   */
  public java.lang.Integer getErrorCode() {
    return error_code;
  }


  /**
   * Sets the value of the 'error_code' field.
   * @param value the value to set.
   */
  public void setErrorCode(java.lang.Integer value) {
    this.error_code = value;
  }

  /**
   * Gets the value of the 'originating_number' field.
   * @return The value of the 'originating_number' field.
   */
  public java.lang.CharSequence getOriginatingNumber() {
    return originating_number;
  }


  /**
   * Sets the value of the 'originating_number' field.
   * @param value the value to set.
   */
  public void setOriginatingNumber(java.lang.CharSequence value) {
    this.originating_number = value;
  }

  /**
   * Gets the value of the 'service_centre_timestamp' field.
   * @return The value of the 'service_centre_timestamp' field.
   */
  public java.lang.Long getServiceCentreTimestamp() {
    return service_centre_timestamp;
  }


  /**
   * Sets the value of the 'service_centre_timestamp' field.
   * @param value the value to set.
   */
  public void setServiceCentreTimestamp(java.lang.Long value) {
    this.service_centre_timestamp = value;
  }

  /**
   * Gets the value of the 'send_time' field.
   * @return The value of the 'send_time' field.
   */
  public java.lang.Integer getSendTime() {
    return send_time;
  }


  /**
   * Sets the value of the 'send_time' field.
   * @param value the value to set.
   */
  public void setSendTime(java.lang.Integer value) {
    this.send_time = value;
  }

  /**
   * Gets the value of the 'smsc_delivery_time' field.
   * @return The value of the 'smsc_delivery_time' field.
   */
  public java.lang.Integer getSmscDeliveryTime() {
    return smsc_delivery_time;
  }


  /**
   * Sets the value of the 'smsc_delivery_time' field.
   * @param value the value to set.
   */
  public void setSmscDeliveryTime(java.lang.Integer value) {
    this.smsc_delivery_time = value;
  }

  /**
   * Creates a new EventSmsTestRecord RecordBuilder.
   * @return A new EventSmsTestRecord RecordBuilder
   */
  public static EventSmsTestRecord.Builder newBuilder() {
    return new EventSmsTestRecord.Builder();
  }

  /**
   * Creates a new EventSmsTestRecord RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new EventSmsTestRecord RecordBuilder
   */
  public static EventSmsTestRecord.Builder newBuilder(EventSmsTestRecord.Builder other) {
    return new EventSmsTestRecord.Builder(other);
  }

  /**
   * Creates a new EventSmsTestRecord RecordBuilder by copying an existing EventSmsTestRecord instance.
   * @param other The existing instance to copy.
   * @return A new EventSmsTestRecord RecordBuilder
   */
  public static EventSmsTestRecord.Builder newBuilder(EventSmsTestRecord other) {
    return new EventSmsTestRecord.Builder(other);
  }

  /**
   * RecordBuilder for EventSmsTestRecord instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<EventSmsTestRecord> {

    public java.lang.CharSequence message;
    public EventSmsTestTypeEnum status;
    public java.lang.Integer errorCode;
    public java.lang.CharSequence originatingNumber;
    public java.lang.Long serviceCentreTimestamp;
    public java.lang.Integer sendTime;
    public java.lang.Integer smscDeliveryTime;

    /** Creates a new Builder */
    public Builder() {
      super(SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    public Builder(EventSmsTestRecord.Builder other) {
      // The superclass copy brings the set-flags across. Each field is then deep-copied so the new
      // builder shares no mutable strings with the source. Every field's union includes null, so
      // every value passes isValidValue, null included, and all seven flags end up set.
      super(other);
      if (isValidValue(fields()[0], other.message)) {
        this.message = data().deepCopy(fields()[0].schema(), other.message);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.status)) {
        this.status = data().deepCopy(fields()[1].schema(), other.status);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.errorCode)) {
        this.errorCode = data().deepCopy(fields()[2].schema(), other.errorCode);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.originatingNumber)) {
        this.originatingNumber = data().deepCopy(fields()[3].schema(), other.originatingNumber);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.serviceCentreTimestamp)) {
        this.serviceCentreTimestamp = data().deepCopy(fields()[4].schema(), other.serviceCentreTimestamp);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.sendTime)) {
        this.sendTime = data().deepCopy(fields()[5].schema(), other.sendTime);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.smscDeliveryTime)) {
        this.smscDeliveryTime = data().deepCopy(fields()[6].schema(), other.smscDeliveryTime);
        fieldSetFlags()[6] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing EventSmsTestRecord instance
     * @param other The existing instance to copy.
     */
    public Builder(EventSmsTestRecord other) {
      // Starts from a blank builder, then deep-copies each field from the record. Because every
      // field accepts null, all seven flags are set even when the record's value is null. build()
      // on this builder therefore never falls back to defaults.
      super(SCHEMA$);
      if (isValidValue(fields()[0], other.message)) {
        this.message = data().deepCopy(fields()[0].schema(), other.message);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.status)) {
        this.status = data().deepCopy(fields()[1].schema(), other.status);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.error_code)) {
        this.errorCode = data().deepCopy(fields()[2].schema(), other.error_code);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.originating_number)) {
        this.originatingNumber = data().deepCopy(fields()[3].schema(), other.originating_number);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.service_centre_timestamp)) {
        this.serviceCentreTimestamp = data().deepCopy(fields()[4].schema(), other.service_centre_timestamp);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.send_time)) {
        this.sendTime = data().deepCopy(fields()[5].schema(), other.send_time);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.smsc_delivery_time)) {
        this.smscDeliveryTime = data().deepCopy(fields()[6].schema(), other.smsc_delivery_time);
        fieldSetFlags()[6] = true;
      }
    }

    /**
      * Gets the value of the 'message' field.
      * @return The value.
      */
    public java.lang.CharSequence getMessage() {
      return message;
    }


    /**
      * Sets the value of the 'message' field.
      * @param value The value of 'message'.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder setMessage(java.lang.CharSequence value) {
      // validate rejects null only for non-nullable fields. Every field here is nullable, so null
      // is accepted and marks the field as set.
      validate(fields()[0], value);
      this.message = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
      * Checks whether the 'message' field has been set.
      * @return True if the 'message' field has been set, false otherwise.
      */
    public boolean hasMessage() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'message' field.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder clearMessage() {
      // Clearing resets the flag, so build() takes the schema default (null) instead of this
      // value.
      message = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'status' field.
      * @return The value.
      */
    public EventSmsTestTypeEnum getStatus() {
      return status;
    }


    /**
      * Sets the value of the 'status' field.
      * @param value The value of 'status'.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder setStatus(EventSmsTestTypeEnum value) {
      validate(fields()[1], value);
      this.status = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'status' field has been set.
      * @return True if the 'status' field has been set, false otherwise.
      */
    public boolean hasStatus() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'status' field.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder clearStatus() {
      status = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'error_code' field.
      * @return The value.
      */
    public java.lang.Integer getErrorCode() {
      return errorCode;
    }


    /**
      * Sets the value of the 'error_code' field.
      * @param value The value of 'error_code'.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder setErrorCode(java.lang.Integer value) {
      validate(fields()[2], value);
      this.errorCode = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
      * Checks whether the 'error_code' field has been set.
      * @return True if the 'error_code' field has been set, false otherwise.
      */
    public boolean hasErrorCode() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'error_code' field.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder clearErrorCode() {
      errorCode = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'originating_number' field.
      * @return The value.
      */
    public java.lang.CharSequence getOriginatingNumber() {
      return originatingNumber;
    }


    /**
      * Sets the value of the 'originating_number' field.
      * @param value The value of 'originating_number'.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder setOriginatingNumber(java.lang.CharSequence value) {
      validate(fields()[3], value);
      this.originatingNumber = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
      * Checks whether the 'originating_number' field has been set.
      * @return True if the 'originating_number' field has been set, false otherwise.
      */
    public boolean hasOriginatingNumber() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'originating_number' field.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder clearOriginatingNumber() {
      originatingNumber = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'service_centre_timestamp' field.
      * @return The value.
      */
    public java.lang.Long getServiceCentreTimestamp() {
      return serviceCentreTimestamp;
    }


    /**
      * Sets the value of the 'service_centre_timestamp' field.
      * @param value The value of 'service_centre_timestamp'.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder setServiceCentreTimestamp(java.lang.Long value) {
      validate(fields()[4], value);
      this.serviceCentreTimestamp = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
      * Checks whether the 'service_centre_timestamp' field has been set.
      * @return True if the 'service_centre_timestamp' field has been set, false otherwise.
      */
    public boolean hasServiceCentreTimestamp() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'service_centre_timestamp' field.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder clearServiceCentreTimestamp() {
      serviceCentreTimestamp = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'send_time' field.
      * @return The value.
      */
    public java.lang.Integer getSendTime() {
      return sendTime;
    }


    /**
      * Sets the value of the 'send_time' field.
      * @param value The value of 'send_time'.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder setSendTime(java.lang.Integer value) {
      validate(fields()[5], value);
      this.sendTime = value;
      fieldSetFlags()[5] = true;
      return this;
    }

    /**
      * Checks whether the 'send_time' field has been set.
      * @return True if the 'send_time' field has been set, false otherwise.
      */
    public boolean hasSendTime() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'send_time' field.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder clearSendTime() {
      sendTime = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    /**
      * Gets the value of the 'smsc_delivery_time' field.
      * @return The value.
      */
    public java.lang.Integer getSmscDeliveryTime() {
      return smscDeliveryTime;
    }


    /**
      * Sets the value of the 'smsc_delivery_time' field.
      * @param value The value of 'smsc_delivery_time'.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder setSmscDeliveryTime(java.lang.Integer value) {
      validate(fields()[6], value);
      this.smscDeliveryTime = value;
      fieldSetFlags()[6] = true;
      return this;
    }

    /**
      * Checks whether the 'smsc_delivery_time' field has been set.
      * @return True if the 'smsc_delivery_time' field has been set, false otherwise.
      */
    public boolean hasSmscDeliveryTime() {
      return fieldSetFlags()[6];
    }


    /**
      * Clears the value of the 'smsc_delivery_time' field.
      * @return This builder.
      */
    public EventSmsTestRecord.Builder clearSmscDeliveryTime() {
      smscDeliveryTime = null;
      fieldSetFlags()[6] = false;
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EventSmsTestRecord build() {
      try {
        // The no-arg constructor leaves all fields null. Every field is then overwritten from
        // either the builder or the default.
        EventSmsTestRecord record = new EventSmsTestRecord();
        record.message = fieldSetFlags()[0] ? this.message : (java.lang.CharSequence) defaultValue(fields()[0]);
        record.status = fieldSetFlags()[1] ? this.status : (EventSmsTestTypeEnum) defaultValue(fields()[1]);
        record.error_code = fieldSetFlags()[2] ? this.errorCode : (java.lang.Integer) defaultValue(fields()[2]);
        record.originating_number = fieldSetFlags()[3] ? this.originatingNumber : (java.lang.CharSequence) defaultValue(fields()[3]);
        record.service_centre_timestamp = fieldSetFlags()[4] ? this.serviceCentreTimestamp : (java.lang.Long) defaultValue(fields()[4]);
        record.send_time = fieldSetFlags()[5] ? this.sendTime : (java.lang.Integer) defaultValue(fields()[5]);
        record.smsc_delivery_time = fieldSetFlags()[6] ? this.smscDeliveryTime : (java.lang.Integer) defaultValue(fields()[6]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public static final org.apache.avro.io.DatumWriter
    WRITER$ = (org.apache.avro.io.DatumWriter)MODEL$.createDatumWriter(SCHEMA$);

  /**
   * Java serialization goes through Avro binary encoding of SCHEMA$ with no fingerprint header.
   * The reading side must use exactly this schema, and field order must match.
   */
  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    WRITER$.write(this, SpecificData.getEncoder(out));
  }

  @SuppressWarnings("unchecked")
  public static final org.apache.avro.io.DatumReader
    READER$ = (org.apache.avro.io.DatumReader)MODEL$.createDatumReader(SCHEMA$);

  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // Fills this existing instance in place. Fields are read in SCHEMA$ order, so the stream must
    // have been written with the same schema.
    READER$.read(this, SpecificData.getDecoder(in));
  }

}
