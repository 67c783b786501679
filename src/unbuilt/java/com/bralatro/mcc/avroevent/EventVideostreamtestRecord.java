package com.bralatro.mcc.avroevent;

/**
 * Video Streaming Test
 */
@org.apache.avro.specific.AvroGenerated
public class EventVideostreamtestRecord extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * Java serialization checks this value even though writeExternal writes the data. Changing it
   * makes streams serialized earlier unreadable.
   */
  private static final long serialVersionUID = 3734908754095127369L;


  /**
   * The field order in this schema fixes the indexes 0 to 9 used by get, put, fields() and
   * fieldSetFlags(). Reordering, inserting or removing a field without renumbering every switch
   * and builder index would put values into the wrong fields. Every field is a union of null and a
   * type with a null default, so a record missing any field still decodes and its Java field is
   * null. The nested record and enum types are named by this schema, and SpecificData looks up
   * classes in this package by those names.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"EventVideostreamtestRecord\",\"namespace\":\"com.metricell.mcc.avroevent\",\"fields\":[{\"name\":\"total_downloaded\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"total_download_duration\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"setup_time\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"download_rate_min\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"download_rate_max\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"download_rate_avg\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"url\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"error_code\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"HttpErrorCodeEnum\",\"symbols\":[\"NO_ERROR\",\"FILE_NOT_FOUND\",\"NETWORK_ERROR\",\"NETWORK_TIMEOUT\",\"INTERNAL_ERROR\"]}],\"default\":null},{\"name\":\"tests\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"EventVideostreamtestTestRecord\",\"fields\":[{\"name\":\"buffer_time\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"play_time\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"buffer_size\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"resolution\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"rebuffer_time\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"rebuffer_count\",\"type\":[\"null\",\"int\"],\"default\":null}]}}],\"default\":null},{\"name\":\"download_points\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"EventVideostreamtestPointRecord\",\"fields\":[{\"name\":\"elapsed\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"rate\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"service_state\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"ServiceStateEnum\",\"symbols\":[\"IN_SERVICE\",\"OUT_OF_SERVICE\",\"EMERGENCY_ONLY\",\"TELEPHONY_OFF\",\"SEARCHING\",\"DENIED\"]}],\"default\":null},{\"name\":\"technology\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"ServingCellTechnologyEnum\",\"symbols\":[\"T2G\",\"T3G\",\"T4G\",\"T5G\"]}],\"default\":null},{\"name\":\"mobile_data_state\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"MobileDataStateEnum\",\"symbols\":[\"DISCONNECTED\",\"CONNECTED\",\"DISABLED\",\"DISABLED_AVAILABLE\",\"DISCONNECTED_AVAILABLE\",\"UNAVAILABLE\"]}],\"default\":null},{\"name\":\"call_state\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"CallStateEnum\",\"symbols\":[\"IDLE\",\"RINGING\",\"OFF_HOOK\"]}],\"default\":null},{\"name\":\"signal\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"size\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"cid\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"long_cid\",\"type\":[\"null\",\"long\"],\"default\":null},{\"name\":\"lac\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"mnc\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"mcc\",\"type\":[\"null\",\"int\"],\"default\":null}]}}],\"default\":null}]}");
  /**
   * This field is not final, but ENCODER, DECODER, WRITER$ and READER$ captured this instance when
   * the class was loaded. Replacing it later only affects code that reads MODEL$ afterwards, such
   * as createDecoder.
   */
  public static org.apache.avro.specific.SpecificData MODEL$ = new org.apache.avro.specific.SpecificData();

  /**
   * Writes the Avro single-object format, which puts a marker and the fingerprint of SCHEMA$
   * before the data. A plain DatumReader cannot read this output unless the header is stripped
   * first.
   */
  public static final org.apache.avro.message.BinaryMessageEncoder<EventVideostreamtestRecord> ENCODER =
      new org.apache.avro.message.BinaryMessageEncoder<EventVideostreamtestRecord>(MODEL$, SCHEMA$);

  /**
   * Recognises only the fingerprint of SCHEMA$. Bytes written under any other schema are rejected
   * unless a decoder from createDecoder can find that schema in its SchemaStore.
   */
  public static final org.apache.avro.message.BinaryMessageDecoder<EventVideostreamtestRecord> DECODER =
      new org.apache.avro.message.BinaryMessageDecoder<EventVideostreamtestRecord>(MODEL$, SCHEMA$);

  /**
   * Return the BinaryMessageDecoder instance used by this class.
   * @return the message decoder used by this class
   */
  public static org.apache.avro.message.BinaryMessageDecoder<EventVideostreamtestRecord> getDecoder() {
    return DECODER;
  }

  /**
   * Create a new BinaryMessageDecoder instance for this class that uses the specified {@link org.apache.avro.message.SchemaStore}.
   * @param resolver a {@link org.apache.avro.message.SchemaStore} used to find schemas by fingerprint
   * @return a BinaryMessageDecoder instance for this class backed by the given SchemaStore
   */
  public static org.apache.avro.message.BinaryMessageDecoder<EventVideostreamtestRecord> createDecoder(org.apache.avro.message.SchemaStore resolver) {
    // A new decoder is built on each call; the result can be kept and reused for many messages.
    return new org.apache.avro.message.BinaryMessageDecoder<EventVideostreamtestRecord>(MODEL$, SCHEMA$, resolver);
  }

  /**
   * Serializes this EventVideostreamtestRecord to a ByteBuffer.
   * @return a buffer holding the serialized data for this instance
   * @throws java.io.IOException if this instance could not be serialized
   */
  public java.nio.ByteBuffer toByteBuffer() throws java.io.IOException {
    // The header written here lets DECODER check the schema fingerprint before it reads any field.
    return ENCODER.encode(this);
  }

  /**
   * Deserializes a EventVideostreamtestRecord from a ByteBuffer.
   * @param b a byte buffer holding serialized data for an instance of this class
   * @return a EventVideostreamtestRecord instance decoded from the given buffer
   * @throws java.io.IOException if the given bytes could not be deserialized into an instance of this class
   */
  public static EventVideostreamtestRecord fromByteBuffer(
      java.nio.ByteBuffer b) throws java.io.IOException {
    // Accepts only bytes that carry the single-object header, such as those from toByteBuffer. Raw
    // Avro binary fails with an IOException.
    return DECODER.decode(b);
  }

  /**
   * The constructor, put and build write these public fields directly with no validation. Any of
   * them may be null, since every schema type admits null.
   */
  @Deprecated public java.lang.Integer total_downloaded;
  @Deprecated public java.lang.Integer total_download_duration;
  @Deprecated public java.lang.Integer setup_time;
  @Deprecated public java.lang.Integer download_rate_min;
  @Deprecated public java.lang.Integer download_rate_max;
  @Deprecated public java.lang.Integer download_rate_avg;
  /**
   * Decoded values are org.apache.avro.util.Utf8, not String, because the schema does not ask for
   * Java strings. Compare by toString(), since a Utf8 never equals a String.
   */
  @Deprecated public java.lang.CharSequence url;
  @Deprecated public com.bralatro.mcc.avroevent.HttpErrorCodeEnum error_code;
  /**
   * Null and an empty list are different values, and both round-trip. The list is held by
   * reference, so changes made through getTests() or by whoever supplied it show up here.
   */
  @Deprecated public java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord> tests;
  @Deprecated public java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord> download_points;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>.
   */
  public EventVideostreamtestRecord() {}

  /**
   * All-args constructor.
   * @param total_downloaded The new value for total_downloaded
   * @param total_download_duration The new value for total_download_duration
   * @param setup_time The new value for setup_time
   * @param download_rate_min The new value for download_rate_min
   * @param download_rate_max The new value for download_rate_max
   * @param download_rate_avg The new value for download_rate_avg
   * @param url The new value for url
   * @param error_code The new value for error_code
   * @param tests The new value for tests
   * @param download_points The new value for download_points
   */
  public EventVideostreamtestRecord(java.lang.Integer total_downloaded, java.lang.Integer total_download_duration, java.lang.Integer setup_time, java.lang.Integer download_rate_min, java.lang.Integer download_rate_max, java.lang.Integer download_rate_avg, java.lang.CharSequence url, com.bralatro.mcc.avroevent.HttpErrorCodeEnum error_code, java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord> tests, java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord> download_points) {
    // Each argument is stored by reference with no copying or type checks, so lists passed in stay
    // shared with the caller.
    this.total_downloaded = total_downloaded;
    this.total_download_duration = total_download_duration;
    this.setup_time = setup_time;
    this.download_rate_min = download_rate_min;
    this.download_rate_max = download_rate_max;
    this.download_rate_avg = download_rate_avg;
    this.url = url;
    this.error_code = error_code;
    this.tests = tests;
    this.download_points = download_points;
  }

  /**
   * Returns the shared static schema, the same instance for every record.
   */
  @Override
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }

  // Used by DatumWriter.  Applications should not call. 
  @Override
  public java.lang.Object get(int field$) {
    // The cases follow the field order of SCHEMA$, and the DatumWriter calls this with positions 0
    // to 9.
    switch (field$) {
    case 0: return total_downloaded;
    case 1: return total_download_duration;
    case 2: return setup_time;
    case 3: return download_rate_min;
    case 4: return download_rate_max;
    case 5: return download_rate_avg;
    case 6: return url;
    case 7: return error_code;
    case 8: return tests;
    case 9: return download_points;
    // Indexes outside 0 to 9 are rejected with an unchecked AvroRuntimeException.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader.  Applications should not call. 
  @Override
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // A value of the wrong type fails with ClassCastException at its cast, and null is accepted
    // for every field.
    switch (field$) {
    case 0: total_downloaded = (java.lang.Integer)value$; break;
    case 1: total_download_duration = (java.lang.Integer)value$; break;
    case 2: setup_time = (java.lang.Integer)value$; break;
    case 3: download_rate_min = (java.lang.Integer)value$; break;
    case 4: download_rate_max = (java.lang.Integer)value$; break;
    case 5: download_rate_avg = (java.lang.Integer)value$; break;
    case 6: url = (java.lang.CharSequence)value$; break;
    case 7: error_code = (com.bralatro.mcc.avroevent.HttpErrorCodeEnum)value$; break;
    // The cast is unchecked: only List itself is verified at runtime, so a list with wrong element
    // types fails later, when its elements are used.
    case 8: tests = (java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord>)value$; break;
    case 9: download_points = (java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord>)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'total_downloaded' field.
   * @return The value of the 'total_downloaded' field.
   */
  public java.lang.Integer getTotalDownloaded() {
    return total_downloaded;
  }


  /**
   * Sets the value of the 'total_downloaded' field.
   * @param value the value to set.
   */
  public void setTotalDownloaded(java.lang.Integer value) {
    // Unlike the builder setter, this does no validation, so any Integer or null is stored.
    this.total_downloaded = value;
  }

  /**
   * Gets the value of the 'total_download_duration' field.
   * @return The value of the 'total_download_duration' field.
   */
  public java.lang.Integer getTotalDownloadDuration() {
    return total_download_duration;
  }


  /**
   * Sets the value of the 'total_download_duration' field.
   * @param value the value to set.
   */
  public void setTotalDownloadDuration(java.lang.Integer value) {
    this.total_download_duration = value;
  }

  /**
   * Gets the value of the 'setup_time' field.
   * @return The value of the 'setup_time' field.
   */
  public java.lang.Integer getSetupTime() {
    return setup_time;
  }


  /**
   * Sets the value of the 'setup_time' field.
   * @param value the value to set.
   */
  public void setSetupTime(java.lang.Integer value) {
    this.setup_time = value;
  }

  /**
   * Gets the value of the 'download_rate_min' field.
   * @return The value of the 'download_rate_min' field.
   */
  public java.lang.Integer getDownloadRateMin() {
    return download_rate_min;
  }


  /**
   * Sets the value of the 'download_rate_min' field.
   * @param value the value to set.
   */
  public void setDownloadRateMin(java.lang.Integer value) {
    this.download_rate_min = value;
  }

  /**
   * Gets the value of the 'download_rate_max' field.
   * @return The value of the 'download_rate_max' field.
   */
  public java.lang.Integer getDownloadRateMax() {
    return download_rate_max;
  }


  /**
   * Sets the value of the 'download_rate_max' field.
   * @param value the value to set.
   */
  public void setDownloadRateMax(java.lang.Integer value) {
    this.download_rate_max = value;
  }

  /**
   * Gets the value of the 'download_rate_avg' field.
   * @return The value of the 'download_rate_avg' field.
   */
  public java.lang.Integer getDownloadRateAvg() {
    return download_rate_avg;
  }


  /**
   * Sets the value of the 'download_rate_avg' field.
   * @param value the value to set.
   */
  public void setDownloadRateAvg(java.lang.Integer value) {
    this.download_rate_avg = value;
  }

  /**
   * Gets the value of the 'url' field.
   * @return The value of the 'url' field.
   */
  public java.lang.CharSequence getUrl() {
    return url;
  }


  /**
   * Sets the value of the 'url' field.
   * @param value the value to set.
   */
  public void setUrl(java.lang.CharSequence value) {
    this.url = value;
  }

  /**
   * Gets the value of the 'error_code' field.
   * @return The value of the 'error_code' field.
   */
  public com.bralatro.mcc.avroevent.HttpErrorCodeEnum getErrorCode() {
    return error_code;
  }


  /**
   * Sets the value of the 'error_code' field.
   * @param value the value to set.
   */
  public void setErrorCode(com.bralatro.mcc.avroevent.HttpErrorCodeEnum value) {
    this.error_code = value;
  }

  /**
   * Gets the value of the 'tests' field.
   * @return The value of the 'tests' field.
   */
  public java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord> getTests() {
    // Returns the stored list itself, so callers can change the record through it.
    return tests;
  }


  /**
   * Sets the value of the 'tests' field.
   * @param value the value to set.
   */
  public void setTests(java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord> value) {
    this.tests = value;
  }

  /**
   * Gets the value of the 'download_points' field.
   * @return The value of the 'download_points' field.
   */
  public java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord> getDownloadPoints() {
    return download_points;
  }


  /**
   * Sets the value of the 'download_points' field.
   * @param value the value to set.
   */
  public void setDownloadPoints(java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord> value) {
    this.download_points = value;
  }

  /**
   * Creates a new EventVideostreamtestRecord RecordBuilder.
   * @return A new EventVideostreamtestRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder newBuilder() {
    return new com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder();
  }

  /**
   * Creates a new EventVideostreamtestRecord RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new EventVideostreamtestRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder newBuilder(com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder other) {
    return new com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder(other);
  }

  /**
   * Creates a new EventVideostreamtestRecord RecordBuilder by copying an existing EventVideostreamtestRecord instance.
   * @param other The existing instance to copy.
   * @return A new EventVideostreamtestRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder newBuilder(com.bralatro.mcc.avroevent.EventVideostreamtestRecord other) {
    return new com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder(other);
  }

  /**
   * RecordBuilder for EventVideostreamtestRecord instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<EventVideostreamtestRecord>
    implements org.apache.avro.data.RecordBuilder<EventVideostreamtestRecord> {

    /**
     * Assigning these public fields directly does not set fieldSetFlags(), so build() ignores such
     * a value and uses the schema default, null, instead.
     */
    public java.lang.Integer totalDownloaded;
    public java.lang.Integer totalDownloadDuration;
    public java.lang.Integer setupTime;
    public java.lang.Integer downloadRateMin;
    public java.lang.Integer downloadRateMax;
    public java.lang.Integer downloadRateAvg;
    public java.lang.CharSequence url;
    public com.bralatro.mcc.avroevent.HttpErrorCodeEnum errorCode;
    /**
     * This is a raw List. setTests accepts only the typed list, but assigning this public field
     * directly skips both the element typing and the set flag.
     */
    public java.util.List tests;
    public java.util.List downloadPoints;

    /** Creates a new Builder */
    public Builder() {
      super(SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder other) {
      super(other);
      // Every field's schema is a union with null, so this check passes even when the source value
      // is null. Copying a builder therefore marks all ten fields as set, including ones the
      // source never set. build() gives the same record either way, because each schema default is
      // also null.
      if (isValidValue(fields()[0], other.totalDownloaded)) {
        // deepCopy gives this builder its own copies of lists, nested records and non-String text,
        // so later changes to the source builder do not show up here. Integers and enum constants
        // are immutable and are shared.
        this.totalDownloaded = data().deepCopy(fields()[0].schema(), other.totalDownloaded);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.totalDownloadDuration)) {
        this.totalDownloadDuration = data().deepCopy(fields()[1].schema(), other.totalDownloadDuration);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.setupTime)) {
        this.setupTime = data().deepCopy(fields()[2].schema(), other.setupTime);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.downloadRateMin)) {
        this.downloadRateMin = data().deepCopy(fields()[3].schema(), other.downloadRateMin);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.downloadRateMax)) {
        this.downloadRateMax = data().deepCopy(fields()[4].schema(), other.downloadRateMax);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.downloadRateAvg)) {
        this.downloadRateAvg = data().deepCopy(fields()[5].schema(), other.downloadRateAvg);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.url)) {
        this.url = data().deepCopy(fields()[6].schema(), other.url);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.errorCode)) {
        this.errorCode = data().deepCopy(fields()[7].schema(), other.errorCode);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.tests)) {
        this.tests = data().deepCopy(fields()[8].schema(), other.tests);
        fieldSetFlags()[8] = true;
      }
      if (isValidValue(fields()[9], other.downloadPoints)) {
        this.downloadPoints = data().deepCopy(fields()[9].schema(), other.downloadPoints);
        fieldSetFlags()[9] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing EventVideostreamtestRecord instance
     * @param other The existing instance to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.EventVideostreamtestRecord other) {
      // All set flags start false here; each block below sets its own flag.
      super(SCHEMA$);
      // Null passes the check for every field, as in the builder copy, so all ten flags end up
      // true. Nested lists are deep-copied, not shared with the source record.
      if (isValidValue(fields()[0], other.total_downloaded)) {
        this.totalDownloaded = data().deepCopy(fields()[0].schema(), other.total_downloaded);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.total_download_duration)) {
        this.totalDownloadDuration = data().deepCopy(fields()[1].schema(), other.total_download_duration);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.setup_time)) {
        this.setupTime = data().deepCopy(fields()[2].schema(), other.setup_time);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.download_rate_min)) {
        this.downloadRateMin = data().deepCopy(fields()[3].schema(), other.download_rate_min);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.download_rate_max)) {
        this.downloadRateMax = data().deepCopy(fields()[4].schema(), other.download_rate_max);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.download_rate_avg)) {
        this.downloadRateAvg = data().deepCopy(fields()[5].schema(), other.download_rate_avg);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.url)) {
        this.url = data().deepCopy(fields()[6].schema(), other.url);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.error_code)) {
        this.errorCode = data().deepCopy(fields()[7].schema(), other.error_code);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.tests)) {
        this.tests = data().deepCopy(fields()[8].schema(), other.tests);
        fieldSetFlags()[8] = true;
      }
      if (isValidValue(fields()[9], other.download_points)) {
        this.downloadPoints = data().deepCopy(fields()[9].schema(), other.download_points);
        fieldSetFlags()[9] = true;
      }
    }

    /**
      * Gets the value of the 'total_downloaded' field.
      * @return The value.
      */
    public java.lang.Integer getTotalDownloaded() {
      return totalDownloaded;
    }


    /**
      * Sets the value of the 'total_downloaded' field.
      * @param value The value of 'total_downloaded'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder setTotalDownloaded(java.lang.Integer value) {
      // validate rejects null only for fields that do not admit null. Every field here admits
      // null, so null is stored and the field still counts as set.
      validate(fields()[0], value);
      // The value is stored by reference, with no deep copy, unlike the copy constructors.
      this.totalDownloaded = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
      * Checks whether the 'total_downloaded' field has been set.
      * @return True if the 'total_downloaded' field has been set, false otherwise.
      */
    public boolean hasTotalDownloaded() {
      // Reports the set flag, not whether the value is non-null, so after setTotalDownloaded(null)
      // this returns true.
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'total_downloaded' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder clearTotalDownloaded() {
      // Clearing the flag makes build() use the schema default, null. The record matches one built
      // after setting null, but hasTotalDownloaded() now returns false.
      totalDownloaded = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'total_download_duration' field.
      * @return The value.
      */
    public java.lang.Integer getTotalDownloadDuration() {
      return totalDownloadDuration;
    }


    /**
      * Sets the value of the 'total_download_duration' field.
      * @param value The value of 'total_download_duration'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder setTotalDownloadDuration(java.lang.Integer value) {
      validate(fields()[1], value);
      this.totalDownloadDuration = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'total_download_duration' field has been set.
      * @return True if the 'total_download_duration' field has been set, false otherwise.
      */
    public boolean hasTotalDownloadDuration() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'total_download_duration' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder clearTotalDownloadDuration() {
      totalDownloadDuration = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'setup_time' field.
      * @return The value.
      */
    public java.lang.Integer getSetupTime() {
      return setupTime;
    }


    /**
      * Sets the value of the 'setup_time' field.
      * @param value The value of 'setup_time'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder setSetupTime(java.lang.Integer value) {
      validate(fields()[2], value);
      this.setupTime = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
      * Checks whether the 'setup_time' field has been set.
      * @return True if the 'setup_time' field has been set, false otherwise.
      */
    public boolean hasSetupTime() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'setup_time' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder clearSetupTime() {
      setupTime = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'download_rate_min' field.
      * @return The value.
      */
    public java.lang.Integer getDownloadRateMin() {
      return downloadRateMin;
    }


    /**
      * Sets the value of the 'download_rate_min' field.
      * @param value The value of 'download_rate_min'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder setDownloadRateMin(java.lang.Integer value) {
      validate(fields()[3], value);
      this.downloadRateMin = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
      * Checks whether the 'download_rate_min' field has been set.
      * @return True if the 'download_rate_min' field has been set, false otherwise.
      */
    public boolean hasDownloadRateMin() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'download_rate_min' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder clearDownloadRateMin() {
      downloadRateMin = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'download_rate_max' field.
      * @return The value.
      */
    public java.lang.Integer getDownloadRateMax() {
      return downloadRateMax;
    }


    /**
      * Sets the value of the 'download_rate_max' field.
      * @param value The value of 'download_rate_max'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder setDownloadRateMax(java.lang.Integer value) {
      validate(fields()[4], value);
      this.downloadRateMax = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
      * Checks whether the 'download_rate_max' field has been set.
      * @return True if the 'download_rate_max' field has been set, false otherwise.
      */
    public boolean hasDownloadRateMax() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'download_rate_max' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder clearDownloadRateMax() {
      downloadRateMax = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'download_rate_avg' field.
      * @return The value.
      */
    public java.lang.Integer getDownloadRateAvg() {
      return downloadRateAvg;
    }


    /**
      * Sets the value of the 'download_rate_avg' field.
      * @param value The value of 'download_rate_avg'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder setDownloadRateAvg(java.lang.Integer value) {
      validate(fields()[5], value);
      this.downloadRateAvg = value;
      fieldSetFlags()[5] = true;
      return this;
    }

    /**
      * Checks whether the 'download_rate_avg' field has been set.
      * @return True if the 'download_rate_avg' field has been set, false otherwise.
      */
    public boolean hasDownloadRateAvg() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'download_rate_avg' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder clearDownloadRateAvg() {
      downloadRateAvg = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    /**
      * Gets the value of the 'url' field.
      * @return The value.
      */
    public java.lang.CharSequence getUrl() {
      return url;
    }


    /**
      * Sets the value of the 'url' field.
      * @param value The value of 'url'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder setUrl(java.lang.CharSequence value) {
      validate(fields()[6], value);
      this.url = value;
      fieldSetFlags()[6] = true;
      return this;
    }

    /**
      * Checks whether the 'url' field has been set.
      * @return True if the 'url' field has been set, false otherwise.
      */
    public boolean hasUrl() {
      return fieldSetFlags()[6];
    }


    /**
      * Clears the value of the 'url' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder clearUrl() {
      url = null;
      fieldSetFlags()[6] = false;
      return this;
    }

    /**
      * Gets the value of the 'error_code' field.
      * @return The value.
      */
    public com.bralatro.mcc.avroevent.HttpErrorCodeEnum getErrorCode() {
      return errorCode;
    }


    /**
      * Sets the value of the 'error_code' field.
      * @param value The value of 'error_code'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder setErrorCode(com.bralatro.mcc.avroevent.HttpErrorCodeEnum value) {
      validate(fields()[7], value);
      this.errorCode = value;
      fieldSetFlags()[7] = true;
      return this;
    }

    /**
      * Checks whether the 'error_code' field has been set.
      * @return True if the 'error_code' field has been set, false otherwise.
      */
    public boolean hasErrorCode() {
      return fieldSetFlags()[7];
    }


    /**
      * Clears the value of the 'error_code' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder clearErrorCode() {
      errorCode = null;
      fieldSetFlags()[7] = false;
      return this;
    }

    /**
      * Gets the value of the 'tests' field.
      * @return The value.
      */
    public java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord> getTests() {
      return tests;
    }


    /**
      * Sets the value of the 'tests' field.
      * @param value The value of 'tests'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder setTests(java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord> value) {
      // The generic list type is checked only at compile time; validate passes any list or null.
      validate(fields()[8], value);
      this.tests = value;
      fieldSetFlags()[8] = true;
      return this;
    }

    /**
      * Checks whether the 'tests' field has been set.
      * @return True if the 'tests' field has been set, false otherwise.
      */
    public boolean hasTests() {
      return fieldSetFlags()[8];
    }


    /**
      * Clears the value of the 'tests' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder clearTests() {
      tests = null;
      fieldSetFlags()[8] = false;
      return this;
    }

    /**
      * Gets the value of the 'download_points' field.
      * @return The value.
      */
    public java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord> getDownloadPoints() {
      return downloadPoints;
    }


    /**
      * Sets the value of the 'download_points' field.
      * @param value The value of 'download_points'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder setDownloadPoints(java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord> value) {
      validate(fields()[9], value);
      this.downloadPoints = value;
      fieldSetFlags()[9] = true;
      return this;
    }

    /**
      * Checks whether the 'download_points' field has been set.
      * @return True if the 'download_points' field has been set, false otherwise.
      */
    public boolean hasDownloadPoints() {
      return fieldSetFlags()[9];
    }


    /**
      * Clears the value of the 'download_points' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideostreamtestRecord.Builder clearDownloadPoints() {
      downloadPoints = null;
      fieldSetFlags()[9] = false;
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EventVideostreamtestRecord build() {
      try {
        // Uses the no-argument constructor, so every field is null until the assignments below.
        EventVideostreamtestRecord record = new EventVideostreamtestRecord();
        // A field whose flag is false takes its schema default from defaultValue, which is null
        // for all ten fields here. Set values, including lists, go to the record by reference, so
        // a builder reused for several builds shares its lists among those records.
        record.total_downloaded = fieldSetFlags()[0] ? this.totalDownloaded : (java.lang.Integer) defaultValue(fields()[0]);
        record.total_download_duration = fieldSetFlags()[1] ? this.totalDownloadDuration : (java.lang.Integer) defaultValue(fields()[1]);
        record.setup_time = fieldSetFlags()[2] ? this.setupTime : (java.lang.Integer) defaultValue(fields()[2]);
        record.download_rate_min = fieldSetFlags()[3] ? this.downloadRateMin : (java.lang.Integer) defaultValue(fields()[3]);
        record.download_rate_max = fieldSetFlags()[4] ? this.downloadRateMax : (java.lang.Integer) defaultValue(fields()[4]);
        record.download_rate_avg = fieldSetFlags()[5] ? this.downloadRateAvg : (java.lang.Integer) defaultValue(fields()[5]);
        record.url = fieldSetFlags()[6] ? this.url : (java.lang.CharSequence) defaultValue(fields()[6]);
        record.error_code = fieldSetFlags()[7] ? this.errorCode : (com.bralatro.mcc.avroevent.HttpErrorCodeEnum) defaultValue(fields()[7]);
        record.tests = fieldSetFlags()[8] ? this.tests : (java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord>) defaultValue(fields()[8]);
        record.download_points = fieldSetFlags()[9] ? this.downloadPoints : (java.util.List<com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord>) defaultValue(fields()[9]);
        return record;
      } catch (Exception e) {
        // Any failure, such as one from defaultValue, is wrapped in an unchecked
        // AvroRuntimeException, so build() declares no checked exception.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  public static final org.apache.avro.io.DatumWriter
    WRITER$ = MODEL$.createDatumWriter(SCHEMA$);

  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    // Writes plain Avro binary with no header or fingerprint, so the bytes carry no schema
    // identity and only this exact field layout can read them back.
    WRITER$.write(this, org.apache.avro.specific.SpecificData.getEncoder(out));
  }

  /**
   * Built with SCHEMA$ as both writer and reader schema, so no schema resolution takes place.
   * Bytes written with a different layout are misread or fail.
   */
  public static final org.apache.avro.io.DatumReader
    READER$ = MODEL$.createDatumReader(SCHEMA$);

  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // Fills this instance in place, so Java deserialization needs the public no-argument
    // constructor to create the object first.
    READER$.read(this, org.apache.avro.specific.SpecificData.getDecoder(in));
  }

}
