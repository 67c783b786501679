package com.bralatro.mcc.avroevent;

import org.apache.avro.message.BinaryMessageDecoder;
import org.apache.avro.message.BinaryMessageEncoder;
import org.apache.avro.message.SchemaStore;
import org.apache.avro.specific.SpecificData;

@org.apache.avro.specific.AvroGenerated
public class EventDataSessionRecord extends org.apache.avro.specific.SpecificRecordBase {
  /**
   * Java serialization compares this value on read. Changing it makes previously serialized
   * streams unreadable, even when the schema is unchanged.
   */
  private static final long serialVersionUID = -2809853816024665246L;
  /**
   * Field order here fixes the indices 0 to 4 used by get, put and the builder. Every field is a
   * null-first union with a null default, so each value may be null.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"EventDataSessionRecord\",\"namespace\":\"com.metricell.mcc.avroevent\",\"fields\":[{\"name\":\"package\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"download_size\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"upload_size\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"download_duration\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"upload_duration\",\"type\":[\"null\",\"int\"],\"default\":null}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }

  /**
   * ENCODER, DECODER, WRITER$ and READER$ capture this instance during class initialisation, so
   * reassigning MODEL$ afterwards does not change them.
   */
  public static SpecificData MODEL$ = new SpecificData();
  public static final BinaryMessageEncoder<EventDataSessionRecord> ENCODER =
      new BinaryMessageEncoder<EventDataSessionRecord>(MODEL$, SCHEMA$);

  public static final BinaryMessageDecoder<EventDataSessionRecord> DECODER =
      new BinaryMessageDecoder<EventDataSessionRecord>(MODEL$, SCHEMA$);

  /**
   * Return the BinaryMessageDecoder instance used by this class.
   * @return the message decoder used by this class
   */
  public static BinaryMessageDecoder<EventDataSessionRecord> getDecoder() {
    return DECODER;
  }

  /**
   * Create a new BinaryMessageDecoder instance for this class that uses the specified {@link SchemaStore}.
   * @param resolver a {@link SchemaStore} used to find schemas by fingerprint
   * @return a BinaryMessageDecoder instance for this class backed by the given SchemaStore
   */
  public static BinaryMessageDecoder<EventDataSessionRecord> createDecoder(SchemaStore resolver) {
    // DECODER knows only SCHEMA$. This decoder can also read buffers written with other schemas,
    // as long as the store resolves their fingerprints.
    return new BinaryMessageDecoder<EventDataSessionRecord>(MODEL$, SCHEMA$, resolver);
  }

  /**
   * Serializes this EventDataSessionRecord to a ByteBuffer.
   * @return a buffer holding the serialized data for this instance
   * @throws java.io.IOException if this instance could not be serialized
   */
  public java.nio.ByteBuffer toByteBuffer() throws java.io.IOException {
    // This is Avro single-object encoding: a header with the schema fingerprint followed by the
    // binary body. It is not the headerless form used by writeExternal.
    return ENCODER.encode(this);
  }

  /**
   * Deserializes a EventDataSessionRecord from a ByteBuffer.
   * @param b a byte buffer holding serialized data for an instance of this class
   * @return a EventDataSessionRecord instance decoded from the given buffer
   * @throws java.io.IOException if the given bytes could not be deserialized into an instance of this class
   */
  public static EventDataSessionRecord fromByteBuffer(
      java.nio.ByteBuffer b) throws java.io.IOException {
    // Throws if the header is malformed or its fingerprint matches neither SCHEMA$ nor a schema
    // the decoder knows.
    return DECODER.decode(b);
  }

  /**
   * The schema field is named "package", which is a Java keyword, so the field carries a trailing
   * $.
   */
  @Deprecated public java.lang.CharSequence package$;
  /**
   * Avro int is 32-bit signed, so sizes and durations stop at 2,147,483,647. A value such as
   * 3,000,000,000 cannot be stored here.
   */
  @Deprecated public java.lang.Integer download_size;
  @Deprecated public java.lang.Integer upload_size;
  @Deprecated public java.lang.Integer download_duration;
  @Deprecated public java.lang.Integer upload_duration;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>.
   */
  public EventDataSessionRecord() {}

  /**
   * All-args constructor.
   * @param packageName The new value for package
   * @param download_size The new value for download_size
   * @param upload_size The new value for upload_size
   * @param download_duration The new value for download_duration
   * @param upload_duration The new value for upload_duration
   */
  public EventDataSessionRecord(java.lang.CharSequence packageName, java.lang.Integer download_size, java.lang.Integer upload_size, java.lang.Integer download_duration, java.lang.Integer upload_duration) {
    this.package$ = packageName;
    this.download_size = download_size;
    this.upload_size = upload_size;
    this.download_duration = download_duration;
    this.upload_duration = upload_duration;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  /**
   * Indices follow the schema field order. Anything outside 0 to 4 throws AvroRuntimeException
   * instead of returning null.
   */
  public java.lang.Object get(int field$) {
    switch (field$) {
    case 0: return package$;
    case 1: return download_size;
    case 2: return upload_size;
    case 3: return download_duration;
    case 4: return upload_duration;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // Casts are unchecked, so a value of the wrong type fails with ClassCastException. Strings
    // read by Avro may arrive as Utf8 instead of String, which is why the field is typed
    // CharSequence.
    switch (field$) {
    case 0: package$ = (java.lang.CharSequence)value$; break;
    case 1: download_size = (java.lang.Integer)value$; break;
    case 2: upload_size = (java.lang.Integer)value$; break;
    case 3: download_duration = (java.lang.Integer)value$; break;
    case 4: upload_duration = (java.lang.Integer)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'package' field.
   * @return The value of the 'package' field.
   */
  public java.lang.CharSequence getPackage$() {
    return package$;
  }


  /**
   * Sets the value of the 'package' field.
   * @param value the value to set.
   */
  public void setPackage$(java.lang.CharSequence value) {
    this.package$ = value;
  }

  /**
   * Gets the value of the 'download_size' field.
   * @return The value of the 'download_size' field.
   */
  public java.lang.Integer getDownloadSize() {
    return download_size;
  }


  /**
   * Sets the value of the 'download_size' field.
   * @param value the value to set.
   */
  public void setDownloadSize(java.lang.Integer value) {
    this.download_size = value;
  }

  /**
   * Gets the value of the 'upload_size' field.
   * @return The value of the 'upload_size' field.
   */
  public java.lang.Integer getUploadSize() {
    return upload_size;
  }


  /**
   * Sets the value of the 'upload_size' field.
   * @param value the value to set.
   */
  public void setUploadSize(java.lang.Integer value) {
    this.upload_size = value;
  }

  /**
   * Gets the value of the 'download_duration' field.
   * @return The value of the 'download_duration' field.
   */
  public java.lang.Integer getDownloadDuration() {
    return download_duration;
  }


  /**
   * Sets the value of the 'download_duration' field.
   * @param value the value to set.
   */
  public void setDownloadDuration(java.lang.Integer value) {
    this.download_duration = value;
  }

  /**
   * Gets the value of the 'upload_duration' field.
   * @return The value of the 'upload_duration' field.
   */
  public java.lang.Integer getUploadDuration() {
    return upload_duration;
  }


  /**
   * Sets the value of the 'upload_duration' field.
   * @param value the value to set.
   */
  public void setUploadDuration(java.lang.Integer value) {
    this.upload_duration = value;
  }

  /**
   * Creates a new EventDataSessionRecord RecordBuilder.
   * @return A new EventDataSessionRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder newBuilder() {
    return new com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder();
  }

  /**
   * Creates a new EventDataSessionRecord RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new EventDataSessionRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder newBuilder(com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder other) {
    return new com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder(other);
  }

  /**
   * Creates a new EventDataSessionRecord RecordBuilder by copying an existing EventDataSessionRecord instance.
   * @param other The existing instance to copy.
   * @return A new EventDataSessionRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder newBuilder(com.bralatro.mcc.avroevent.EventDataSessionRecord other) {
    return new com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder(other);
  }

  /**
   * RecordBuilder for EventDataSessionRecord instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<EventDataSessionRecord> {

    /**
     * Named packageName here but package$ on the record, so copy code must map between the two
     * names by hand.
     */
    public java.lang.CharSequence packageName;
    public java.lang.Integer download_size;
    public java.lang.Integer upload_size;
    public java.lang.Integer download_duration;
    public java.lang.Integer upload_duration;

    /** Creates a new Builder */
    public Builder() {
      super(SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder other) {
      super(other);
      // Every field's union admits null, so this check passes even when the value is null. Copying
      // therefore marks all five fields as set.
      if (isValidValue(fields()[0], other.packageName)) {
        // Deep copy keeps the new builder from sharing mutable values, such as Utf8 buffers, with
        // the source.
        this.packageName = data().deepCopy(fields()[0].schema(), other.packageName);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.download_size)) {
        this.download_size = data().deepCopy(fields()[1].schema(), other.download_size);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.upload_size)) {
        this.upload_size = data().deepCopy(fields()[2].schema(), other.upload_size);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.download_duration)) {
        this.download_duration = data().deepCopy(fields()[3].schema(), other.download_duration);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.upload_duration)) {
        this.upload_duration = data().deepCopy(fields()[4].schema(), other.upload_duration);
        fieldSetFlags()[4] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing EventDataSessionRecord instance
     * @param other The existing instance to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.EventDataSessionRecord other) {
      // Starts with no field flags set. Flags are turned on only as each field is copied below.
      super(SCHEMA$);
      if (isValidValue(fields()[0], other.package$)) {
        this.packageName = data().deepCopy(fields()[0].schema(), other.package$);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.download_size)) {
        this.download_size = data().deepCopy(fields()[1].schema(), other.download_size);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.upload_size)) {
        this.upload_size = data().deepCopy(fields()[2].schema(), other.upload_size);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.download_duration)) {
        this.download_duration = data().deepCopy(fields()[3].schema(), other.download_duration);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.upload_duration)) {
        this.upload_duration = data().deepCopy(fields()[4].schema(), other.upload_duration);
        fieldSetFlags()[4] = true;
      }
    }

    /**
      * Gets the value of the 'package' field.
      * @return The value.
      */
    public java.lang.CharSequence getPackage$() {
      return packageName;
    }


    /**
      * Sets the value of the 'package' field.
      * @param value The value of 'package'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder setPackage$(java.lang.CharSequence value) {
      // Null passes validation because the union includes null. setPackage$(null) marks the field
      // as set, while clearPackage$ unsets it. Both make build yield null, but hasPackage$
      // differs.
      validate(fields()[0], value);
      this.packageName = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
      * Checks whether the 'package' field has been set.
      * @return True if the 'package' field has been set, false otherwise.
      */
    public boolean hasPackage$() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'package' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder clearPackage$() {
      packageName = null;
      // Unsetting the flag makes build fall back to the schema default, which is null.
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'download_size' field.
      * @return The value.
      */
    public java.lang.Integer getDownloadSize() {
      return download_size;
    }


    /**
      * Sets the value of the 'download_size' field.
      * @param value The value of 'download_size'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder setDownloadSize(java.lang.Integer value) {
      // Null is accepted and still marks the field as set, unlike clearDownloadSize.
      validate(fields()[1], value);
      this.download_size = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'download_size' field has been set.
      * @return True if the 'download_size' field has been set, false otherwise.
      */
    public boolean hasDownloadSize() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'download_size' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder clearDownloadSize() {
      download_size = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'upload_size' field.
      * @return The value.
      */
    public java.lang.Integer getUploadSize() {
      return upload_size;
    }


    /**
      * Sets the value of the 'upload_size' field.
      * @param value The value of 'upload_size'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder setUploadSize(java.lang.Integer value) {
      // Null is accepted and still marks the field as set, unlike clearUploadSize.
      validate(fields()[2], value);
      this.upload_size = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
      * Checks whether the 'upload_size' field has been set.
      * @return True if the 'upload_size' field has been set, false otherwise.
      */
    public boolean hasUploadSize() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'upload_size' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder clearUploadSize() {
      upload_size = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'download_duration' field.
      * @return The value.
      */
    public java.lang.Integer getDownloadDuration() {
      return download_duration;
    }


    /**
      * Sets the value of the 'download_duration' field.
      * @param value The value of 'download_duration'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder setDownloadDuration(java.lang.Integer value) {
      // Null is accepted and still marks the field as set, unlike clearDownloadDuration.
      validate(fields()[3], value);
      this.download_duration = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
      * Checks whether the 'download_duration' field has been set.
      * @return True if the 'download_duration' field has been set, false otherwise.
      */
    public boolean hasDownloadDuration() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'download_duration' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder clearDownloadDuration() {
      download_duration = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'upload_duration' field.
      * @return The value.
      */
    public java.lang.Integer getUploadDuration() {
      return upload_duration;
    }


    /**
      * Sets the value of the 'upload_duration' field.
      * @param value The value of 'upload_duration'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder setUploadDuration(java.lang.Integer value) {
      // Null is accepted and still marks the field as set, unlike clearUploadDuration.
      validate(fields()[4], value);
      this.upload_duration = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
      * Checks whether the 'upload_duration' field has been set.
      * @return True if the 'upload_duration' field has been set, false otherwise.
      */
    public boolean hasUploadDuration() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'upload_duration' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventDataSessionRecord.Builder clearUploadDuration() {
      upload_duration = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EventDataSessionRecord build() {
      // The no-arg constructor leaves every field null. Each field is then filled from the builder
      // value or the schema default.
      try {
        EventDataSessionRecord record = new EventDataSessionRecord();
        // Fields never set take the schema default, which is null for all five. A builder with
        // nothing set therefore produces a record of nulls.
        record.package$ = fieldSetFlags()[0] ? this.packageName : (java.lang.CharSequence) defaultValue(fields()[0]);
        record.download_size = fieldSetFlags()[1] ? this.download_size : (java.lang.Integer) defaultValue(fields()[1]);
        record.upload_size = fieldSetFlags()[2] ? this.upload_size : (java.lang.Integer) defaultValue(fields()[2]);
        record.download_duration = fieldSetFlags()[3] ? this.download_duration : (java.lang.Integer) defaultValue(fields()[3]);
        record.upload_duration = fieldSetFlags()[4] ? this.upload_duration : (java.lang.Integer) defaultValue(fields()[4]);
        return record;
      } catch (Exception e) {
        // Any failure while resolving defaults is rethrown unchecked, so build declares no
        // exceptions.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public static final org.apache.avro.io.DatumWriter<EventDataSessionRecord>
    WRITER$ = (org.apache.avro.io.DatumWriter<EventDataSessionRecord>)MODEL$.createDatumWriter(SCHEMA$);

  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    // Writes plain Avro binary for SCHEMA$ with no header or fingerprint. The reader must
    // therefore use exactly the same schema.
    WRITER$.write(this, SpecificData.getEncoder(out));
  }

  @SuppressWarnings("unchecked")
  public static final org.apache.avro.io.DatumReader<EventDataSessionRecord>
    READER$ = (org.apache.avro.io.DatumReader<EventDataSessionRecord>)MODEL$.createDatumReader(SCHEMA$);

  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // Decodes into this instance and overwrites all five fields. The stream must have been written
    // by writeExternal with the same schema.
    READER$.read(this, SpecificData.getDecoder(in));
  }

}
