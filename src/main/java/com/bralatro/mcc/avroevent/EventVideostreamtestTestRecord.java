package com.bralatro.mcc.avroevent;

import org.apache.avro.Schema;
import org.apache.avro.message.BinaryMessageDecoder;
import org.apache.avro.message.BinaryMessageEncoder;
import org.apache.avro.message.SchemaStore;
import org.apache.avro.specific.AvroGenerated;
import org.apache.avro.specific.SpecificData;
import org.apache.avro.specific.SpecificRecordBase;

@AvroGenerated
public class EventVideostreamtestTestRecord extends SpecificRecordBase {
  /**
   * This value identifies the class to Java serialization. The bytes themselves come from
   * writeExternal, so changing the schema changes the format even if this number stays the same.
   */
  private static final long serialVersionUID = -5030939804949032739L;
  /**
   * Every field is a union of null and int with a default of null. A record with nothing set
   * therefore has six null fields, whether it was made by the no-arg constructor or by the
   * builder.
   */
  public static final Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"EventVideostreamtestTestRecord\",\"namespace\":\"com.metricell.mcc.avroevent\",\"fields\":[{\"name\":\"buffer_time\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"play_time\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"buffer_size\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"resolution\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"rebuffer_time\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"rebuffer_count\",\"type\":[\"null\",\"int\"],\"default\":null}]}");
  /**
   * This field is not final. Assigning a new model later does not change ENCODER, DECODER, WRITER$
   * or READER$, which keep the instance they captured when the class loaded.
   */
  public static org.apache.avro.specific.SpecificData MODEL$ = new org.apache.avro.specific.SpecificData();

  /**
   * ENCODER, DECODER, WRITER$ and READER$ read SCHEMA$ and MODEL$ during static initialisation.
   * That works only because those two are declared above them; moving these fields higher would
   * pass null.
   */
  public static final BinaryMessageEncoder<EventVideostreamtestTestRecord> ENCODER =
      new BinaryMessageEncoder<EventVideostreamtestTestRecord>(MODEL$, SCHEMA$);

  /**
   * This decoder knows only SCHEMA$. A message whose header fingerprint belongs to another schema
   * can't be read here; use createDecoder with a SchemaStore that holds the writer's schema.
   */
  public static final BinaryMessageDecoder<EventVideostreamtestTestRecord> DECODER =
      new BinaryMessageDecoder<EventVideostreamtestTestRecord>(MODEL$, SCHEMA$);

  /**
   * Return the BinaryMessageDecoder instance used by this class.
   * @return the message decoder used by this class
   */
  public static BinaryMessageDecoder<EventVideostreamtestTestRecord> getDecoder() {
    return DECODER;
  }

  /**
   * Create a new BinaryMessageDecoder instance for this class that uses the specified {@link SchemaStore}.
   * @param resolver a {@link SchemaStore} used to find schemas by fingerprint
   * @return a BinaryMessageDecoder instance for this class backed by the given SchemaStore
   */
  public static BinaryMessageDecoder<EventVideostreamtestTestRecord> createDecoder(SchemaStore resolver) {
    // The resolver is consulted for messages whose fingerprint is not SCHEMA$, so data written
    // under another registered schema can be resolved into this class.
    return new BinaryMessageDecoder<EventVideostreamtestTestRecord>(MODEL$, SCHEMA$, resolver);
  }

  /**
   * Serializes this EventVideostreamtestTestRecord to a ByteBuffer.
   * @return a buffer holding the serialized data for this instance
   * @throws java.io.IOException if this instance could not be serialized
   */
  public java.nio.ByteBuffer toByteBuffer() throws java.io.IOException {
    // The buffer holds the single-object encoding, which is a header carrying the schema
    // fingerprint followed by the binary body. It can be read by DECODER or by a decoder that
    // knows SCHEMA$.
    return ENCODER.encode(this);
  }

  /**
   * Deserializes a EventVideostreamtestTestRecord from a ByteBuffer.
   * @param b a byte buffer holding serialized data for an instance of this class
   * @return a EventVideostreamtestTestRecord instance decoded from the given buffer
   * @throws java.io.IOException if the given bytes could not be deserialized into an instance of this class
   */
  public static EventVideostreamtestTestRecord fromByteBuffer(
      java.nio.ByteBuffer b) throws java.io.IOException {
    // This fails with an exception when the header is missing or the fingerprint does not match
    // SCHEMA$.
    return DECODER.decode(b);
  }

  /**
   * Direct access is deprecated in favour of the getters and setters. Reads and writes here skip
   * any builder validation.
   */
  @Deprecated public java.lang.Integer buffer_time;
  @Deprecated public java.lang.Integer play_time;
  @Deprecated public java.lang.Integer buffer_size;
  @Deprecated public java.lang.Integer resolution;
  @Deprecated public java.lang.Integer rebuffer_time;
  @Deprecated public java.lang.Integer rebuffer_count;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>.
   */
  public EventVideostreamtestTestRecord() {}

  /**
   * All-args constructor.
   * @param buffer_time The new value for buffer_time
   * @param play_time The new value for play_time
   * @param buffer_size The new value for buffer_size
   * @param resolution The new value for resolution
   * @param rebuffer_time The new value for rebuffer_time
   * @param rebuffer_count The new value for rebuffer_count
   */
  public EventVideostreamtestTestRecord(java.lang.Integer buffer_time, java.lang.Integer play_time, java.lang.Integer buffer_size, java.lang.Integer resolution, java.lang.Integer rebuffer_time, java.lang.Integer rebuffer_count) {
    // All six parameters are Integer, so arguments passed in the wrong order still compile and are
    // silently stored in the wrong fields. The order is the schema field order.
    this.buffer_time = buffer_time;
    this.play_time = play_time;
    this.buffer_size = buffer_size;
    this.resolution = resolution;
    this.rebuffer_time = rebuffer_time;
    this.rebuffer_count = rebuffer_count;
  }

  /**
   * The same static schema instance is returned for every record.
   */
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.
  public java.lang.Object get(int field$) {
    // The indices follow the field order in SCHEMA$, from 0 (buffer_time) to 5 (rebuffer_count).
    // Binary encoding writes and reads fields in that order, so get and put must change together
    // with the schema. Any index outside 0..5 throws AvroRuntimeException.
    switch (field$) {
    case 0: return buffer_time;
    case 1: return play_time;
    case 2: return buffer_size;
    case 3: return resolution;
    case 4: return rebuffer_time;
    case 5: return rebuffer_count;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader.
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // Every value is cast to Integer without checking, so any other type throws
    // ClassCastException. Null is accepted for every field, because each schema type is a union of
    // null and int.
    switch (field$) {
    case 0: buffer_time = (java.lang.Integer)value$; break;
    case 1: play_time = (java.lang.Integer)value$; break;
    case 2: buffer_size = (java.lang.Integer)value$; break;
    case 3: resolution = (java.lang.Integer)value$; break;
    case 4: rebuffer_time = (java.lang.Integer)value$; break;
    case 5: rebuffer_count = (java.lang.Integer)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'buffer_time' field.
   * @return The value of the 'buffer_time' field.
   */
  public java.lang.Integer getBufferTime() {
    return buffer_time;
  }


  /**
   * Sets the value of the 'buffer_time' field.
   * @param value the value to set.
   */
  public void setBufferTime(java.lang.Integer value) {
    // Unlike the builder setters, this assignment performs no schema validation and keeps no set
    // flag.
    this.buffer_time = value;
  }






  /**
   * Gets the value of the 'play_time' field.
   * @return The value of the 'play_time' field.
   */
  public java.lang.Integer getPlayTime() {
    return play_time;
  }


  /**
   * Sets the value of the 'play_time' field.
   * @param value the value to set.
   */
  public void setPlayTime(java.lang.Integer value) {
    this.play_time = value;
  }






  /**
   * Gets the value of the 'buffer_size' field.
   * @return The value of the 'buffer_size' field.
   */
  public java.lang.Integer getBufferSize() {
    return buffer_size;
  }


  /**
   * Sets the value of the 'buffer_size' field.
   * @param value the value to set.
   */
  public void setBufferSize(java.lang.Integer value) {
    this.buffer_size = value;
  }






  /**
   * Gets the value of the 'resolution' field.
   * @return The value of the 'resolution' field.
   */
  public java.lang.Integer getResolution() {
    return resolution;
  }


  /**
   * Sets the value of the 'resolution' field.
   * @param value the value to set.
   */
  public void setResolution(java.lang.Integer value) {
    this.resolution = value;
  }






  /**
   * Gets the value of the 'rebuffer_time' field.
   * @return The value of the 'rebuffer_time' field.
   */
  public java.lang.Integer getRebufferTime() {
    return rebuffer_time;
  }


  /**
   * Sets the value of the 'rebuffer_time' field.
   * @param value the value to set.
   */
  public void setRebufferTime(java.lang.Integer value) {
    this.rebuffer_time = value;
  }






  /**
   * Gets the value of the 'rebuffer_count' field.
   * @return The value of the 'rebuffer_count' field.
   */
  public java.lang.Integer getRebufferCount() {
    return rebuffer_count;
  }


  /**
   * Sets the value of the 'rebuffer_count' field.
   * @param value the value to set.
   */
  public void setRebufferCount(java.lang.Integer value) {
    this.rebuffer_count = value;
  }






  /**
   * Creates a new EventVideostreamtestTestRecord RecordBuilder.
   * @return A new EventVideostreamtestTestRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder newBuilder() {
    return new com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder();
  }

  /**
   * Creates a new EventVideostreamtestTestRecord RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new EventVideostreamtestTestRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder newBuilder(com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder other) {
    return new com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder(other);
  }

  /**
   * Creates a new EventVideostreamtestTestRecord RecordBuilder by copying an existing EventVideostreamtestTestRecord instance.
   * @param other The existing instance to copy.
   * @return A new EventVideostreamtestTestRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder newBuilder(com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord other) {
    return new com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder(other);
  }

  /**
   * RecordBuilder for EventVideostreamtestTestRecord instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<EventVideostreamtestTestRecord> {

    /**
     * These fields are public, but build() reads a field only when its set flag is true. Writing a
     * field directly skips the flag, so build() drops the value and uses the schema default (null)
     * instead. Use the set methods.
     */
    public java.lang.Integer buffer_time;
    public java.lang.Integer play_time;
    public java.lang.Integer buffer_size;
    public java.lang.Integer resolution;
    public java.lang.Integer rebuffer_time;
    public java.lang.Integer rebuffer_count;

    /** Creates a new Builder */
    public Builder() {
      super(SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder other) {
      super(other);
      // The same copy rule applies here: a null value still counts as valid, so it is copied and
      // its flag is set.
      if (isValidValue(fields()[0], other.buffer_time)) {
        this.buffer_time = data().deepCopy(fields()[0].schema(), other.buffer_time);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.play_time)) {
        this.play_time = data().deepCopy(fields()[1].schema(), other.play_time);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.buffer_size)) {
        this.buffer_size = data().deepCopy(fields()[2].schema(), other.buffer_size);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.resolution)) {
        this.resolution = data().deepCopy(fields()[3].schema(), other.resolution);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.rebuffer_time)) {
        this.rebuffer_time = data().deepCopy(fields()[4].schema(), other.rebuffer_time);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.rebuffer_count)) {
        this.rebuffer_count = data().deepCopy(fields()[5].schema(), other.rebuffer_count);
        fieldSetFlags()[5] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing EventVideostreamtestTestRecord instance
     * @param other The existing instance to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord other) {
      super(SCHEMA$);
      // Every field's schema allows null, so isValidValue is true even for a null source field. As
      // a result all six flags are set after copying a record, and each has method returns true.
      if (isValidValue(fields()[0], other.buffer_time)) {
        this.buffer_time = data().deepCopy(fields()[0].schema(), other.buffer_time);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.play_time)) {
        this.play_time = data().deepCopy(fields()[1].schema(), other.play_time);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.buffer_size)) {
        this.buffer_size = data().deepCopy(fields()[2].schema(), other.buffer_size);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.resolution)) {
        this.resolution = data().deepCopy(fields()[3].schema(), other.resolution);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.rebuffer_time)) {
        this.rebuffer_time = data().deepCopy(fields()[4].schema(), other.rebuffer_time);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.rebuffer_count)) {
        this.rebuffer_count = data().deepCopy(fields()[5].schema(), other.rebuffer_count);
        fieldSetFlags()[5] = true;
      }
    }

    /**
      * Gets the value of the 'buffer_time' field.
      * @return The value.
      */
    public java.lang.Integer getBufferTime() {
      return buffer_time;
    }


    /**
      * Sets the value of the 'buffer_time' field.
      * @param value The value of 'buffer_time'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder setBufferTime(java.lang.Integer value) {
      // Validation checks the value against the field schema. Null and any Integer both pass,
      // since the field is a null/int union.
      validate(fields()[0], value);
      this.buffer_time = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
      * Checks whether the 'buffer_time' field has been set.
      * @return True if the 'buffer_time' field has been set, false otherwise.
      */
    public boolean hasBufferTime() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'buffer_time' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder clearBufferTime() {
      // Clearing resets the flag, so build() falls back to the schema default. setBufferTime(null)
      // also leaves null, but hasBufferTime() then returns true.
      buffer_time = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'play_time' field.
      * @return The value.
      */
    public java.lang.Integer getPlayTime() {
      return play_time;
    }


    /**
      * Sets the value of the 'play_time' field.
      * @param value The value of 'play_time'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder setPlayTime(java.lang.Integer value) {
      validate(fields()[1], value);
      this.play_time = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'play_time' field has been set.
      * @return True if the 'play_time' field has been set, false otherwise.
      */
    public boolean hasPlayTime() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'play_time' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder clearPlayTime() {
      play_time = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'buffer_size' field.
      * @return The value.
      */
    public java.lang.Integer getBufferSize() {
      return buffer_size;
    }


    /**
      * Sets the value of the 'buffer_size' field.
      * @param value The value of 'buffer_size'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder setBufferSize(java.lang.Integer value) {
      validate(fields()[2], value);
      this.buffer_size = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
      * Checks whether the 'buffer_size' field has been set.
      * @return True if the 'buffer_size' field has been set, false otherwise.
      */
    public boolean hasBufferSize() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'buffer_size' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder clearBufferSize() {
      buffer_size = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'resolution' field.
      * @return The value.
      */
    public java.lang.Integer getResolution() {
      return resolution;
    }


    /**
      * Sets the value of the 'resolution' field.
      * @param value The value of 'resolution'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder setResolution(java.lang.Integer value) {
      validate(fields()[3], value);
      this.resolution = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
      * Checks whether the 'resolution' field has been set.
      * @return True if the 'resolution' field has been set, false otherwise.
      */
    public boolean hasResolution() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'resolution' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder clearResolution() {
      resolution = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'rebuffer_time' field.
      * @return The value.
      */
    public java.lang.Integer getRebufferTime() {
      return rebuffer_time;
    }


    /**
      * Sets the value of the 'rebuffer_time' field.
      * @param value The value of 'rebuffer_time'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder setRebufferTime(java.lang.Integer value) {
      validate(fields()[4], value);
      this.rebuffer_time = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
      * Checks whether the 'rebuffer_time' field has been set.
      * @return True if the 'rebuffer_time' field has been set, false otherwise.
      */
    public boolean hasRebufferTime() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'rebuffer_time' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder clearRebufferTime() {
      rebuffer_time = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'rebuffer_count' field.
      * @return The value.
      */
    public java.lang.Integer getRebufferCount() {
      return rebuffer_count;
    }


    /**
      * Sets the value of the 'rebuffer_count' field.
      * @param value The value of 'rebuffer_count'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder setRebufferCount(java.lang.Integer value) {
      validate(fields()[5], value);
      this.rebuffer_count = value;
      fieldSetFlags()[5] = true;
      return this;
    }

    /**
      * Checks whether the 'rebuffer_count' field has been set.
      * @return True if the 'rebuffer_count' field has been set, false otherwise.
      */
    public boolean hasRebufferCount() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'rebuffer_count' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord.Builder clearRebufferCount() {
      rebuffer_count = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EventVideostreamtestTestRecord build() {
      try {
        EventVideostreamtestTestRecord record = new EventVideostreamtestTestRecord();
        // A field that was never set, or was cleared, takes the schema default from the field
        // definition, which is null for all six fields.
        record.buffer_time = fieldSetFlags()[0] ? this.buffer_time : (java.lang.Integer) defaultValue(fields()[0]);
        record.play_time = fieldSetFlags()[1] ? this.play_time : (java.lang.Integer) defaultValue(fields()[1]);
        record.buffer_size = fieldSetFlags()[2] ? this.buffer_size : (java.lang.Integer) defaultValue(fields()[2]);
        record.resolution = fieldSetFlags()[3] ? this.resolution : (java.lang.Integer) defaultValue(fields()[3]);
        record.rebuffer_time = fieldSetFlags()[4] ? this.rebuffer_time : (java.lang.Integer) defaultValue(fields()[4]);
        record.rebuffer_count = fieldSetFlags()[5] ? this.rebuffer_count : (java.lang.Integer) defaultValue(fields()[5]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public static final org.apache.avro.io.DatumWriter<EventVideostreamtestTestRecord>
    WRITER$ = (org.apache.avro.io.DatumWriter<EventVideostreamtestTestRecord>)MODEL$.createDatumWriter(SCHEMA$);

  /**
   * Java serialization of this record writes the Avro binary form under SCHEMA$, not Java's
   * default field layout. Data written this way can only be read back by a class with the same
   * field order.
   */
  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    WRITER$.write(this, SpecificData.getEncoder(out));
  }

  @SuppressWarnings("unchecked")
  public static final org.apache.avro.io.DatumReader<EventVideostreamtestTestRecord>
    READER$ = (org.apache.avro.io.DatumReader<EventVideostreamtestTestRecord>)MODEL$.createDatumReader(SCHEMA$);

  /**
   * Fields are filled in place on an instance created through the public no-arg constructor, which
   * Externalizable requires to exist.
   */
  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    READER$.read(this, SpecificData.getDecoder(in));
  }

}
