package com.bralatro.mcc.avroevent;

import org.apache.avro.message.BinaryMessageDecoder;
import org.apache.avro.message.BinaryMessageEncoder;
import org.apache.avro.message.SchemaStore;
import org.apache.avro.specific.SpecificData;

/**
 * Record for one video stream session event with 28 fields, all nullable, in the order set by
 * SCHEMA$. Records can be built through the constructors, setters or Builder. They are written
 * with ENCODER, WRITER$ or Java serialization.
 */
@org.apache.avro.specific.AvroGenerated
public class EventVideoStreamSessionRecord extends org.apache.avro.specific.SpecificRecordBase {
  /**
   * Java serialization checks this value when reading back a stream written through writeExternal.
   * Changing it makes previously serialized instances fail to load with InvalidClassException,
   * even if SCHEMA$ is unchanged.
   */
  private static final long serialVersionUID = -5740664225772287868L;
  /**
   * The field order in this schema fixes every index below. get, put, fields()[i] and
   * fieldSetFlags()[i] all count from 0 for session_uid up to 27 for average_bitrate. Adding,
   * removing or reordering a field here means renumbering all of them together. Each field is a
   * union whose first branch is null, and all but session_uid declare a null default. Enum values
   * are written as their symbol position, so reordering a symbol list changes what existing bytes
   * decode to. For example, PROGRESS in sequence_position is written as union branch 1 (byte 0x02)
   * followed by symbol index 1 (byte 0x02). An absent int field takes one byte, 0x00 for the null
   * branch; a value of 5 takes two, 0x02 for the int branch and 0x0A for zigzag 5. The string is
   * parsed while the class initialises, so a malformed edit makes class loading fail rather than a
   * later call.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"EventVideoStreamSessionRecord\",\"namespace\":\"com.metricell.mcc.avroevent\",\"fields\":[{\"name\":\"session_uid\",\"type\":[\"null\",\"string\"]},{\"name\":\"sequence_number\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"sequence_duration\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"sequence_position\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"EventVideoStreamSessionSequencePositionEnum\",\"symbols\":[\"START\",\"PROGRESS\",\"END\"]}],\"default\":null},{\"name\":\"media_type\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"EventVideoStreamSessionMediaTypeEnum\",\"symbols\":[\"AUDIO\",\"VIDEO\",\"AUDIO_VIDEO\"]}],\"default\":null},{\"name\":\"media_stream_type\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"EventVideoStreamSessionMediaStreamTypeEnum\",\"symbols\":[\"ON_DEMAND\",\"LIVE\"]}],\"default\":null},{\"name\":\"media_duration\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"video_width\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"video_height\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"video_framerate\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"video_bitrate\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"audio_sampling_rate\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"audio_num_of_channels\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"audio_bitrate\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"init_buffer_time\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"init_buffer_size\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"playback_buffer_count\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"playback_buffer_time\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"playback_buffer_size\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"seek_buffer_count\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"seek_buffer_time\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"seek_buffer_size\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"pause_count\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"pause_time\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"seek_count\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"close_reason\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"EventVideoStreamSessionCloseReasonEnum\",\"symbols\":[\"QUIT\",\"END_OF_CONTENT\",\"NETWORK_ERROR\",\"OTHER\"]}],\"default\":null},{\"name\":\"playback_position\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"average_bitrate\",\"type\":[\"null\",\"int\"],\"default\":null}]}");
  /**
   * MODEL$ is public and not final. ENCODER, DECODER, WRITER$ and READER$ capture the instance
   * assigned here during class initialisation, so a later reassignment reaches none of them.
   * createDecoder reads MODEL$ on each call, so decoders created after a reassignment use the new
   * model.
   */
  public static org.apache.avro.specific.SpecificData MODEL$ = new org.apache.avro.specific.SpecificData();

  /**
   * Single-object encoding: each message carries a two-byte marker and the 8-byte fingerprint of
   * SCHEMA$ ahead of the binary body. Changing any field name, type, order or enum symbol in
   * SCHEMA$ changes that fingerprint. Readers that only know the old schema then stop recognising
   * new messages.
   */
  public static final BinaryMessageEncoder<EventVideoStreamSessionRecord> ENCODER =
      new BinaryMessageEncoder<EventVideoStreamSessionRecord>(MODEL$, SCHEMA$);

  /**
   * Built without a SchemaStore, this decoder knows only SCHEMA$. It accepts only messages whose
   * header fingerprint matches SCHEMA$; any other header fails with an exception instead of being
   * read with the wrong layout.
   */
  public static final BinaryMessageDecoder<EventVideoStreamSessionRecord> DECODER =
      new BinaryMessageDecoder<EventVideoStreamSessionRecord>(MODEL$, SCHEMA$);

  /**
   * Return the BinaryMessageDecoder instance used by this class.
   * @return the message decoder used by this class
   */
  public static BinaryMessageDecoder<EventVideoStreamSessionRecord> getDecoder() {
    // Every caller shares this one instance.
    return DECODER;
  }

  /**
   * Create a new BinaryMessageDecoder instance for this class that uses the specified {@link SchemaStore}.
   * @param resolver a {@link SchemaStore} used to find schemas by fingerprint
   * @return a BinaryMessageDecoder instance for this class backed by the given SchemaStore
   */
  public static BinaryMessageDecoder<EventVideoStreamSessionRecord> createDecoder(SchemaStore resolver) {
    // Each call builds a new decoder. A message is accepted if the resolver returns a schema for
    // its fingerprint; it is read with that writer schema and resolved into this class's fields.
    // That way records written under a different field layout can still be read. Fields absent
    // from the writer schema take their defaults from SCHEMA$. session_uid has none, so a writer
    // schema without it cannot be resolved.
    return new BinaryMessageDecoder<EventVideoStreamSessionRecord>(MODEL$, SCHEMA$, resolver);
  }

  /**
   * Serializes this EventVideoStreamSessionRecord to a ByteBuffer.
   * @return a buffer holding the serialized data for this instance
   * @throws java.io.IOException if this instance could not be serialized
   */
  public java.nio.ByteBuffer toByteBuffer() throws java.io.IOException {
    // The result begins with the ENCODER header. It can be read back by fromByteBuffer or another
    // BinaryMessageDecoder, but not by READER$, which expects the bare body used by readExternal.
    // Any field may be null, since every union includes null. A field holding a value of the wrong
    // Java type fails during encoding.
    return ENCODER.encode(this);
  }

  /**
   * Deserializes a EventVideoStreamSessionRecord from a ByteBuffer.
   * @param b a byte buffer holding serialized data for an instance of this class
   * @return a EventVideoStreamSessionRecord instance decoded from the given buffer
   * @throws java.io.IOException if the given bytes could not be deserialized into an instance of this class
   */
  public static EventVideoStreamSessionRecord fromByteBuffer(
      java.nio.ByteBuffer b) throws java.io.IOException {
    // This goes through the shared DECODER, so only bytes written under SCHEMA$ are accepted. For
    // other writer schemas, use createDecoder with a SchemaStore. Empty, truncated or foreign
    // input ends in an exception rather than a returned record.
    return DECODER.decode(b);
  }

   /**
    * Marked deprecated so that direct access draws a warning; the getters and setters below read
    * and write the same fields. After decoding, this usually holds org.apache.avro.util.Utf8
    * rather than String. Compare with toString() instead of equals against a String.
    */
   @Deprecated public java.lang.CharSequence session_uid;
   /**
    * Integer fields are boxed so that null can stand for an absent value. Unboxing one into an
    * int, as in int n = getSequenceNumber(), throws NullPointerException when it is null.
    */
   @Deprecated public java.lang.Integer sequence_number;
   @Deprecated public java.lang.Integer sequence_duration;
   /**
    * Enum fields are null when absent. Only symbols listed in SCHEMA$ can be encoded.
    */
   @Deprecated public com.bralatro.mcc.avroevent.EventVideoStreamSessionSequencePositionEnum sequence_position;
   @Deprecated public com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaTypeEnum media_type;
   @Deprecated public com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaStreamTypeEnum media_stream_type;
   @Deprecated public java.lang.Integer media_duration;
   @Deprecated public java.lang.Integer video_width;
   @Deprecated public java.lang.Integer video_height;
   @Deprecated public java.lang.Integer video_framerate;
   @Deprecated public java.lang.Integer video_bitrate;
   @Deprecated public java.lang.Integer audio_sampling_rate;
   @Deprecated public java.lang.Integer audio_num_of_channels;
   @Deprecated public java.lang.Integer audio_bitrate;
   @Deprecated public java.lang.Integer init_buffer_time;
   @Deprecated public java.lang.Integer init_buffer_size;
   @Deprecated public java.lang.Integer playback_buffer_count;
   @Deprecated public java.lang.Integer playback_buffer_time;
   @Deprecated public java.lang.Integer playback_buffer_size;
   @Deprecated public java.lang.Integer seek_buffer_count;
   @Deprecated public java.lang.Integer seek_buffer_time;
   @Deprecated public java.lang.Integer seek_buffer_size;
   @Deprecated public java.lang.Integer pause_count;
   @Deprecated public java.lang.Integer pause_time;
   @Deprecated public java.lang.Integer seek_count;
   /**
    * close_reason holds one of four symbols or null. Its symbol position, 0 to 3, is what goes on
    * the wire.
    */
   @Deprecated public com.bralatro.mcc.avroevent.EventVideoStreamSessionCloseReasonEnum close_reason;
   @Deprecated public java.lang.Integer playback_position;
   @Deprecated public java.lang.Integer average_bitrate;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use {@link com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord#newBuilder()}.
   */
  public EventVideoStreamSessionRecord() {}

  /**
   * All-args constructor.
   * @param session_uid The new value for session_uid
   * @param sequence_number The new value for sequence_number
   * @param sequence_duration The new value for sequence_duration
   * @param sequence_position The new value for sequence_position
   * @param media_type The new value for media_type
   * @param media_stream_type The new value for media_stream_type
   * @param media_duration The new value for media_duration
   * @param video_width The new value for video_width
   * @param video_height The new value for video_height
   * @param video_framerate The new value for video_framerate
   * @param video_bitrate The new value for video_bitrate
   * @param audio_sampling_rate The new value for audio_sampling_rate
   * @param audio_num_of_channels The new value for audio_num_of_channels
   * @param audio_bitrate The new value for audio_bitrate
   * @param init_buffer_time The new value for init_buffer_time
   * @param init_buffer_size The new value for init_buffer_size
   * @param playback_buffer_count The new value for playback_buffer_count
   * @param playback_buffer_time The new value for playback_buffer_time
   * @param playback_buffer_size The new value for playback_buffer_size
   * @param seek_buffer_count The new value for seek_buffer_count
   * @param seek_buffer_time The new value for seek_buffer_time
   * @param seek_buffer_size The new value for seek_buffer_size
   * @param pause_count The new value for pause_count
   * @param pause_time The new value for pause_time
   * @param seek_count The new value for seek_count
   * @param close_reason The new value for close_reason
   * @param playback_position The new value for playback_position
   * @param average_bitrate The new value for average_bitrate
   */
  public EventVideoStreamSessionRecord(java.lang.CharSequence session_uid, java.lang.Integer sequence_number, java.lang.Integer sequence_duration, com.bralatro.mcc.avroevent.EventVideoStreamSessionSequencePositionEnum sequence_position, com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaTypeEnum media_type, com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaStreamTypeEnum media_stream_type, java.lang.Integer media_duration, java.lang.Integer video_width, java.lang.Integer video_height, java.lang.Integer video_framerate, java.lang.Integer video_bitrate, java.lang.Integer audio_sampling_rate, java.lang.Integer audio_num_of_channels, java.lang.Integer audio_bitrate, java.lang.Integer init_buffer_time, java.lang.Integer init_buffer_size, java.lang.Integer playback_buffer_count, java.lang.Integer playback_buffer_time, java.lang.Integer playback_buffer_size, java.lang.Integer seek_buffer_count, java.lang.Integer seek_buffer_time, java.lang.Integer seek_buffer_size, java.lang.Integer pause_count, java.lang.Integer pause_time, java.lang.Integer seek_count, com.bralatro.mcc.avroevent.EventVideoStreamSessionCloseReasonEnum close_reason, java.lang.Integer playback_position, java.lang.Integer average_bitrate) {
    // Each argument is stored as given, with no check against SCHEMA$. Parameter order follows
    // schema order, and most arguments are Integer, so swapping two of them still compiles and
    // silently stores values in the wrong fields.
    this.session_uid = session_uid;
    this.sequence_number = sequence_number;
    this.sequence_duration = sequence_duration;
    this.sequence_position = sequence_position;
    this.media_type = media_type;
    this.media_stream_type = media_stream_type;
    this.media_duration = media_duration;
    this.video_width = video_width;
    this.video_height = video_height;
    this.video_framerate = video_framerate;
    this.video_bitrate = video_bitrate;
    this.audio_sampling_rate = audio_sampling_rate;
    this.audio_num_of_channels = audio_num_of_channels;
    this.audio_bitrate = audio_bitrate;
    this.init_buffer_time = init_buffer_time;
    this.init_buffer_size = init_buffer_size;
    this.playback_buffer_count = playback_buffer_count;
    this.playback_buffer_time = playback_buffer_time;
    this.playback_buffer_size = playback_buffer_size;
    this.seek_buffer_count = seek_buffer_count;
    this.seek_buffer_time = seek_buffer_time;
    this.seek_buffer_size = seek_buffer_size;
    this.pause_count = pause_count;
    this.pause_time = pause_time;
    this.seek_count = seek_count;
    this.close_reason = close_reason;
    this.playback_position = playback_position;
    this.average_bitrate = average_bitrate;
  }

  /**
   * The static and instance versions return the same parsed schema object.
   */
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call.
  public java.lang.Object get(int field$) {
    // The index is the field's position in SCHEMA$. For example, 25 returns close_reason, the 26th
    // field. Values come back as stored, null included.
    switch (field$) {
    case 0: return session_uid;
    case 1: return sequence_number;
    case 2: return sequence_duration;
    case 3: return sequence_position;
    case 4: return media_type;
    case 5: return media_stream_type;
    case 6: return media_duration;
    case 7: return video_width;
    case 8: return video_height;
    case 9: return video_framerate;
    case 10: return video_bitrate;
    case 11: return audio_sampling_rate;
    case 12: return audio_num_of_channels;
    case 13: return audio_bitrate;
    case 14: return init_buffer_time;
    case 15: return init_buffer_size;
    case 16: return playback_buffer_count;
    case 17: return playback_buffer_time;
    case 18: return playback_buffer_size;
    case 19: return seek_buffer_count;
    case 20: return seek_buffer_time;
    case 21: return seek_buffer_size;
    case 22: return pause_count;
    case 23: return pause_time;
    case 24: return seek_count;
    case 25: return close_reason;
    case 26: return playback_position;
    case 27: return average_bitrate;
    // Any index outside 0 to 27 ends here. A mismatch between this switch and SCHEMA$ shows up as
    // this exception rather than a wrong value.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader.  Applications should not call.
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // The cast must match the field's Java type. A value of another type throws
    // ClassCastException, while null is accepted for every field. Case 0 takes any CharSequence,
    // so readers may store Utf8 there.
    switch (field$) {
    case 0: session_uid = (java.lang.CharSequence)value$; break;
    case 1: sequence_number = (java.lang.Integer)value$; break;
    case 2: sequence_duration = (java.lang.Integer)value$; break;
    case 3: sequence_position = (com.bralatro.mcc.avroevent.EventVideoStreamSessionSequencePositionEnum)value$; break;
    case 4: media_type = (com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaTypeEnum)value$; break;
    case 5: media_stream_type = (com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaStreamTypeEnum)value$; break;
    case 6: media_duration = (java.lang.Integer)value$; break;
    case 7: video_width = (java.lang.Integer)value$; break;
    case 8: video_height = (java.lang.Integer)value$; break;
    case 9: video_framerate = (java.lang.Integer)value$; break;
    case 10: video_bitrate = (java.lang.Integer)value$; break;
    case 11: audio_sampling_rate = (java.lang.Integer)value$; break;
    case 12: audio_num_of_channels = (java.lang.Integer)value$; break;
    case 13: audio_bitrate = (java.lang.Integer)value$; break;
    case 14: init_buffer_time = (java.lang.Integer)value$; break;
    case 15: init_buffer_size = (java.lang.Integer)value$; break;
    case 16: playback_buffer_count = (java.lang.Integer)value$; break;
    case 17: playback_buffer_time = (java.lang.Integer)value$; break;
    case 18: playback_buffer_size = (java.lang.Integer)value$; break;
    case 19: seek_buffer_count = (java.lang.Integer)value$; break;
    case 20: seek_buffer_time = (java.lang.Integer)value$; break;
    case 21: seek_buffer_size = (java.lang.Integer)value$; break;
    case 22: pause_count = (java.lang.Integer)value$; break;
    case 23: pause_time = (java.lang.Integer)value$; break;
    case 24: seek_count = (java.lang.Integer)value$; break;
    case 25: close_reason = (com.bralatro.mcc.avroevent.EventVideoStreamSessionCloseReasonEnum)value$; break;
    case 26: playback_position = (java.lang.Integer)value$; break;
    case 27: average_bitrate = (java.lang.Integer)value$; break;
    // Same index range as get; the two switches must stay in step with each other and with
    // SCHEMA$.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'session_uid' field.
   * @return The value of the 'session_uid' field.
   */
  public java.lang.CharSequence getSessionUid() {
    // May hold Utf8 rather than String when the record was decoded.
    return session_uid;
  }


  /**
   * Sets the value of the 'session_uid' field.
   * @param value the value to set.
   */
  public void setSessionUid(java.lang.CharSequence value) {
    // Unlike Builder.setSessionUid, no schema check happens here, and no set flag is involved.
    this.session_uid = value;
  }

  /**
   * Gets the value of the 'sequence_number' field.
   * @return The value of the 'sequence_number' field.
   */
  public java.lang.Integer getSequenceNumber() {
    return sequence_number;
  }


  /**
   * Sets the value of the 'sequence_number' field.
   * @param value the value to set.
   */
  public void setSequenceNumber(java.lang.Integer value) {
    this.sequence_number = value;
  }

  /**
   * Gets the value of the 'sequence_duration' field.
   * @return The value of the 'sequence_duration' field.
   */
  public java.lang.Integer getSequenceDuration() {
    return sequence_duration;
  }


  /**
   * Sets the value of the 'sequence_duration' field.
   * @param value the value to set.
   */
  public void setSequenceDuration(java.lang.Integer value) {
    this.sequence_duration = value;
  }

  /**
   * Gets the value of the 'sequence_position' field.
   * @return The value of the 'sequence_position' field.
   */
  public com.bralatro.mcc.avroevent.EventVideoStreamSessionSequencePositionEnum getSequencePosition() {
    return sequence_position;
  }


  /**
   * Sets the value of the 'sequence_position' field.
   * @param value the value to set.
   */
  public void setSequencePosition(com.bralatro.mcc.avroevent.EventVideoStreamSessionSequencePositionEnum value) {
    this.sequence_position = value;
  }

  /**
   * Gets the value of the 'media_type' field.
   * @return The value of the 'media_type' field.
   */
  public com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaTypeEnum getMediaType() {
    return media_type;
  }


  /**
   * Sets the value of the 'media_type' field.
   * @param value the value to set.
   */
  public void setMediaType(com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaTypeEnum value) {
    this.media_type = value;
  }

  /**
   * Gets the value of the 'media_stream_type' field.
   * @return The value of the 'media_stream_type' field.
   */
  public com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaStreamTypeEnum getMediaStreamType() {
    return media_stream_type;
  }


  /**
   * Sets the value of the 'media_stream_type' field.
   * @param value the value to set.
   */
  public void setMediaStreamType(com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaStreamTypeEnum value) {
    this.media_stream_type = value;
  }

  /**
   * Gets the value of the 'media_duration' field.
   * @return The value of the 'media_duration' field.
   */
  public java.lang.Integer getMediaDuration() {
    return media_duration;
  }


  /**
   * Sets the value of the 'media_duration' field.
   * @param value the value to set.
   */
  public void setMediaDuration(java.lang.Integer value) {
    this.media_duration = value;
  }

  /**
   * Gets the value of the 'video_width' field.
   * @return The value of the 'video_width' field.
   */
  public java.lang.Integer getVideoWidth() {
    return video_width;
  }


  /**
   * Sets the value of the 'video_width' field.
   * @param value the value to set.
   */
  public void setVideoWidth(java.lang.Integer value) {
    this.video_width = value;
  }

  /**
   * Gets the value of the 'video_height' field.
   * @return The value of the 'video_height' field.
   */
  public java.lang.Integer getVideoHeight() {
    return video_height;
  }


  /**
   * Sets the value of the 'video_height' field.
   * @param value the value to set.
   */
  public void setVideoHeight(java.lang.Integer value) {
    this.video_height = value;
  }

  /**
   * Gets the value of the 'video_framerate' field.
   * @return The value of the 'video_framerate' field.
   */
  public java.lang.Integer getVideoFramerate() {
    return video_framerate;
  }


  /**
   * Sets the value of the 'video_framerate' field.
   * @param value the value to set.
   */
  public void setVideoFramerate(java.lang.Integer value) {
    this.video_framerate = value;
  }

  /**
   * Gets the value of the 'video_bitrate' field.
   * @return The value of the 'video_bitrate' field.
   */
  public java.lang.Integer getVideoBitrate() {
    return video_bitrate;
  }


  /**
   * Sets the value of the 'video_bitrate' field.
   * @param value the value to set.
   */
  public void setVideoBitrate(java.lang.Integer value) {
    this.video_bitrate = value;
  }

  /**
   * Gets the value of the 'audio_sampling_rate' field.
   * @return The value of the 'audio_sampling_rate' field.
   */
  public java.lang.Integer getAudioSamplingRate() {
    return audio_sampling_rate;
  }


  /**
   * Sets the value of the 'audio_sampling_rate' field.
   * @param value the value to set.
   */
  public void setAudioSamplingRate(java.lang.Integer value) {
    this.audio_sampling_rate = value;
  }

  /**
   * Gets the value of the 'audio_num_of_channels' field.
   * @return The value of the 'audio_num_of_channels' field.
   */
  public java.lang.Integer getAudioNumOfChannels() {
    return audio_num_of_channels;
  }


  /**
   * Sets the value of the 'audio_num_of_channels' field.
   * @param value the value to set.
   */
  public void setAudioNumOfChannels(java.lang.Integer value) {
    this.audio_num_of_channels = value;
  }

  /**
   * Gets the value of the 'audio_bitrate' field.
   * @return The value of the 'audio_bitrate' field.
   */
  public java.lang.Integer getAudioBitrate() {
    return audio_bitrate;
  }


  /**
   * Sets the value of the 'audio_bitrate' field.
   * @param value the value to set.
   */
  public void setAudioBitrate(java.lang.Integer value) {
    this.audio_bitrate = value;
  }

  /**
   * Gets the value of the 'init_buffer_time' field.
   * @return The value of the 'init_buffer_time' field.
   */
  public java.lang.Integer getInitBufferTime() {
    return init_buffer_time;
  }


  /**
   * Sets the value of the 'init_buffer_time' field.
   * @param value the value to set.
   */
  public void setInitBufferTime(java.lang.Integer value) {
    this.init_buffer_time = value;
  }

  /**
   * Gets the value of the 'init_buffer_size' field.
   * @return The value of the 'init_buffer_size' field.
   */
  public java.lang.Integer getInitBufferSize() {
    return init_buffer_size;
  }


  /**
   * Sets the value of the 'init_buffer_size' field.
   * @param value the value to set.
   */
  public void setInitBufferSize(java.lang.Integer value) {
    this.init_buffer_size = value;
  }

  /**
   * Gets the value of the 'playback_buffer_count' field.
   * @return The value of the 'playback_buffer_count' field.
   */
  public java.lang.Integer getPlaybackBufferCount() {
    return playback_buffer_count;
  }


  /**
   * Sets the value of the 'playback_buffer_count' field.
   * @param value the value to set.
   */
  public void setPlaybackBufferCount(java.lang.Integer value) {
    this.playback_buffer_count = value;
  }

  /**
   * Gets the value of the 'playback_buffer_time' field.
   * @return The value of the 'playback_buffer_time' field.
   */
  public java.lang.Integer getPlaybackBufferTime() {
    return playback_buffer_time;
  }


  /**
   * Sets the value of the 'playback_buffer_time' field.
   * @param value the value to set.
   */
  public void setPlaybackBufferTime(java.lang.Integer value) {
    this.playback_buffer_time = value;
  }

  /**
   * Gets the value of the 'playback_buffer_size' field.
   * @return The value of the 'playback_buffer_size' field.
   */
  public java.lang.Integer getPlaybackBufferSize() {
    return playback_buffer_size;
  }


  /**
   * Sets the value of the 'playback_buffer_size' field.
   * @param value the value to set.
   */
  public void setPlaybackBufferSize(java.lang.Integer value) {
    this.playback_buffer_size = value;
  }

  /**
   * Gets the value of the 'seek_buffer_count' field.
   * @return The value of the 'seek_buffer_count' field.
   */
  public java.lang.Integer getSeekBufferCount() {
    return seek_buffer_count;
  }


  /**
   * Sets the value of the 'seek_buffer_count' field.
   * @param value the value to set.
   */
  public void setSeekBufferCount(java.lang.Integer value) {
    this.seek_buffer_count = value;
  }

  /**
   * Gets the value of the 'seek_buffer_time' field.
   * @return The value of the 'seek_buffer_time' field.
   */
  public java.lang.Integer getSeekBufferTime() {
    return seek_buffer_time;
  }


  /**
   * Sets the value of the 'seek_buffer_time' field.
   * @param value the value to set.
   */
  public void setSeekBufferTime(java.lang.Integer value) {
    this.seek_buffer_time = value;
  }

  /**
   * Gets the value of the 'seek_buffer_size' field.
   * @return The value of the 'seek_buffer_size' field.
   */
  public java.lang.Integer getSeekBufferSize() {
    return seek_buffer_size;
  }


  /**
   * Sets the value of the 'seek_buffer_size' field.
   * @param value the value to set.
   */
  public void setSeekBufferSize(java.lang.Integer value) {
    this.seek_buffer_size = value;
  }

  /**
   * Gets the value of the 'pause_count' field.
   * @return The value of the 'pause_count' field.
   */
  public java.lang.Integer getPauseCount() {
    return pause_count;
  }


  /**
   * Sets the value of the 'pause_count' field.
   * @param value the value to set.
   */
  public void setPauseCount(java.lang.Integer value) {
    this.pause_count = value;
  }

  /**
   * Gets the value of the 'pause_time' field.
   * @return The value of the 'pause_time' field.
   */
  public java.lang.Integer getPauseTime() {
    return pause_time;
  }


  /**
   * Sets the value of the 'pause_time' field.
   * @param value the value to set.
   */
  public void setPauseTime(java.lang.Integer value) {
    this.pause_time = value;
  }

  /**
   * Gets the value of the 'seek_count' field.
   * @return The value of the 'seek_count' field.
   */
  public java.lang.Integer getSeekCount() {
    return seek_count;
  }


  /**
   * Sets the value of the 'seek_count' field.
   * @param value the value to set.
   */
  public void setSeekCount(java.lang.Integer value) {
    this.seek_count = value;
  }

  /**
   * Gets the value of the 'close_reason' field.
   * @return The value of the 'close_reason' field.
   */
  public com.bralatro.mcc.avroevent.EventVideoStreamSessionCloseReasonEnum getCloseReason() {
    return close_reason;
  }


  /**
   * Sets the value of the 'close_reason' field.
   * @param value the value to set.
   */
  public void setCloseReason(com.bralatro.mcc.avroevent.EventVideoStreamSessionCloseReasonEnum value) {
    this.close_reason = value;
  }

  /**
   * Gets the value of the 'playback_position' field.
   * @return The value of the 'playback_position' field.
   */
  public java.lang.Integer getPlaybackPosition() {
    return playback_position;
  }


  /**
   * Sets the value of the 'playback_position' field.
   * @param value the value to set.
   */
  public void setPlaybackPosition(java.lang.Integer value) {
    this.playback_position = value;
  }

  /**
   * Gets the value of the 'average_bitrate' field.
   * @return The value of the 'average_bitrate' field.
   */
  public java.lang.Integer getAverageBitrate() {
    return average_bitrate;
  }


  /**
   * Sets the value of the 'average_bitrate' field.
   * @param value the value to set.
   */
  public void setAverageBitrate(java.lang.Integer value) {
    this.average_bitrate = value;
  }

  /**
   * Creates a new EventVideoStreamSessionRecord RecordBuilder.
   * @return A new EventVideoStreamSessionRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder newBuilder() {
    // Unlike the no-arg constructor, a builder falls back to schema defaults for fields never set.
    // session_uid has no default, so it must be set before build().
    return new com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder();
  }

  /**
   * Creates a new EventVideoStreamSessionRecord RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new EventVideoStreamSessionRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder newBuilder(com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder other) {
    // The new builder ends with every field marked set, nulls included.
    return new com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder(other);
  }

  /**
   * Creates a new EventVideoStreamSessionRecord RecordBuilder by copying an existing EventVideoStreamSessionRecord instance.
   * @param other The existing instance to copy.
   * @return A new EventVideoStreamSessionRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder newBuilder(com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord other) {
    // The new builder ends with every field marked set, even those that are null in the record.
    // build() then never needs a default, so it succeeds even when session_uid is null.
    return new com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder(other);
  }

  /**
   * RecordBuilder for EventVideoStreamSessionRecord instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<EventVideoStreamSessionRecord> {

    /**
     * These public fields bypass fieldSetFlags when assigned directly. build() reads a field only
     * when its flag is set. A value written straight into one of them is ignored, and the schema
     * default is used instead; for session_uid that means build() fails.
     */
    public java.lang.CharSequence session_uid;
    public java.lang.Integer sequence_number;
    public java.lang.Integer sequence_duration;
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionSequencePositionEnum sequence_position;
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaTypeEnum media_type;
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaStreamTypeEnum media_stream_type;
    public java.lang.Integer media_duration;
    public java.lang.Integer video_width;
    public java.lang.Integer video_height;
    public java.lang.Integer video_framerate;
    public java.lang.Integer video_bitrate;
    public java.lang.Integer audio_sampling_rate;
    public java.lang.Integer audio_num_of_channels;
    public java.lang.Integer audio_bitrate;
    public java.lang.Integer init_buffer_time;
    public java.lang.Integer init_buffer_size;
    public java.lang.Integer playback_buffer_count;
    public java.lang.Integer playback_buffer_time;
    public java.lang.Integer playback_buffer_size;
    public java.lang.Integer seek_buffer_count;
    public java.lang.Integer seek_buffer_time;
    public java.lang.Integer seek_buffer_size;
    public java.lang.Integer pause_count;
    public java.lang.Integer pause_time;
    public java.lang.Integer seek_count;
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionCloseReasonEnum close_reason;
    public java.lang.Integer playback_position;
    public java.lang.Integer average_bitrate;

    /** Creates a new Builder */
    public Builder() {
      // Starts with all 28 flags false. Until a setter is called, build() takes every value from
      // the schema defaults.
      super(SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder other) {
      // Copying from another builder starts with super(other), which brings over its schema and
      // set flags; each field is then copied in schema order. Every field in SCHEMA$ is a union
      // that includes null, so isValidValue accepts each one, null included. The copy therefore
      // ends with all 28 flags set, even for fields the source builder never set. build() on the
      // copy keeps the copied values, nulls included, rather than asking for schema defaults. So
      // it does not fail on an unset session_uid the way the source builder would.
      super(other);
      if (isValidValue(fields()[0], other.session_uid)) {
        // The copy follows the field's own schema, the union of null and string.
        this.session_uid = data().deepCopy(fields()[0].schema(), other.session_uid);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.sequence_number)) {
        this.sequence_number = data().deepCopy(fields()[1].schema(), other.sequence_number);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.sequence_duration)) {
        this.sequence_duration = data().deepCopy(fields()[2].schema(), other.sequence_duration);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.sequence_position)) {
        this.sequence_position = data().deepCopy(fields()[3].schema(), other.sequence_position);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.media_type)) {
        this.media_type = data().deepCopy(fields()[4].schema(), other.media_type);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.media_stream_type)) {
        this.media_stream_type = data().deepCopy(fields()[5].schema(), other.media_stream_type);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.media_duration)) {
        this.media_duration = data().deepCopy(fields()[6].schema(), other.media_duration);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.video_width)) {
        this.video_width = data().deepCopy(fields()[7].schema(), other.video_width);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.video_height)) {
        this.video_height = data().deepCopy(fields()[8].schema(), other.video_height);
        fieldSetFlags()[8] = true;
      }
      if (isValidValue(fields()[9], other.video_framerate)) {
        this.video_framerate = data().deepCopy(fields()[9].schema(), other.video_framerate);
        fieldSetFlags()[9] = true;
      }
      if (isValidValue(fields()[10], other.video_bitrate)) {
        this.video_bitrate = data().deepCopy(fields()[10].schema(), other.video_bitrate);
        fieldSetFlags()[10] = true;
      }
      if (isValidValue(fields()[11], other.audio_sampling_rate)) {
        this.audio_sampling_rate = data().deepCopy(fields()[11].schema(), other.audio_sampling_rate);
        fieldSetFlags()[11] = true;
      }
      if (isValidValue(fields()[12], other.audio_num_of_channels)) {
        this.audio_num_of_channels = data().deepCopy(fields()[12].schema(), other.audio_num_of_channels);
        fieldSetFlags()[12] = true;
      }
      if (isValidValue(fields()[13], other.audio_bitrate)) {
        this.audio_bitrate = data().deepCopy(fields()[13].schema(), other.audio_bitrate);
        fieldSetFlags()[13] = true;
      }
      if (isValidValue(fields()[14], other.init_buffer_time)) {
        this.init_buffer_time = data().deepCopy(fields()[14].schema(), other.init_buffer_time);
        fieldSetFlags()[14] = true;
      }
      if (isValidValue(fields()[15], other.init_buffer_size)) {
        this.init_buffer_size = data().deepCopy(fields()[15].schema(), other.init_buffer_size);
        fieldSetFlags()[15] = true;
      }
      if (isValidValue(fields()[16], other.playback_buffer_count)) {
        this.playback_buffer_count = data().deepCopy(fields()[16].schema(), other.playback_buffer_count);
        fieldSetFlags()[16] = true;
      }
      if (isValidValue(fields()[17], other.playback_buffer_time)) {
        this.playback_buffer_time = data().deepCopy(fields()[17].schema(), other.playback_buffer_time);
        fieldSetFlags()[17] = true;
      }
      if (isValidValue(fields()[18], other.playback_buffer_size)) {
        this.playback_buffer_size = data().deepCopy(fields()[18].schema(), other.playback_buffer_size);
        fieldSetFlags()[18] = true;
      }
      if (isValidValue(fields()[19], other.seek_buffer_count)) {
        this.seek_buffer_count = data().deepCopy(fields()[19].schema(), other.seek_buffer_count);
        fieldSetFlags()[19] = true;
      }
      if (isValidValue(fields()[20], other.seek_buffer_time)) {
        this.seek_buffer_time = data().deepCopy(fields()[20].schema(), other.seek_buffer_time);
        fieldSetFlags()[20] = true;
      }
      if (isValidValue(fields()[21], other.seek_buffer_size)) {
        this.seek_buffer_size = data().deepCopy(fields()[21].schema(), other.seek_buffer_size);
        fieldSetFlags()[21] = true;
      }
      if (isValidValue(fields()[22], other.pause_count)) {
        this.pause_count = data().deepCopy(fields()[22].schema(), other.pause_count);
        fieldSetFlags()[22] = true;
      }
      if (isValidValue(fields()[23], other.pause_time)) {
        this.pause_time = data().deepCopy(fields()[23].schema(), other.pause_time);
        fieldSetFlags()[23] = true;
      }
      if (isValidValue(fields()[24], other.seek_count)) {
        this.seek_count = data().deepCopy(fields()[24].schema(), other.seek_count);
        fieldSetFlags()[24] = true;
      }
      if (isValidValue(fields()[25], other.close_reason)) {
        this.close_reason = data().deepCopy(fields()[25].schema(), other.close_reason);
        fieldSetFlags()[25] = true;
      }
      if (isValidValue(fields()[26], other.playback_position)) {
        this.playback_position = data().deepCopy(fields()[26].schema(), other.playback_position);
        fieldSetFlags()[26] = true;
      }
      if (isValidValue(fields()[27], other.average_bitrate)) {
        this.average_bitrate = data().deepCopy(fields()[27].schema(), other.average_bitrate);
        fieldSetFlags()[27] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing EventVideoStreamSessionRecord instance
     * @param other The existing instance to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord other) {
      // super(SCHEMA$) starts from fresh, all-false flags. Each field of the record is then copied
      // in schema order and marked set; null counts as valid since every union admits it. A null
      // argument throws NullPointerException when its first field is read.
      super(SCHEMA$);
      if (isValidValue(fields()[0], other.session_uid)) {
        this.session_uid = data().deepCopy(fields()[0].schema(), other.session_uid);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.sequence_number)) {
        this.sequence_number = data().deepCopy(fields()[1].schema(), other.sequence_number);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.sequence_duration)) {
        this.sequence_duration = data().deepCopy(fields()[2].schema(), other.sequence_duration);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.sequence_position)) {
        this.sequence_position = data().deepCopy(fields()[3].schema(), other.sequence_position);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.media_type)) {
        this.media_type = data().deepCopy(fields()[4].schema(), other.media_type);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.media_stream_type)) {
        this.media_stream_type = data().deepCopy(fields()[5].schema(), other.media_stream_type);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.media_duration)) {
        this.media_duration = data().deepCopy(fields()[6].schema(), other.media_duration);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.video_width)) {
        this.video_width = data().deepCopy(fields()[7].schema(), other.video_width);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.video_height)) {
        this.video_height = data().deepCopy(fields()[8].schema(), other.video_height);
        fieldSetFlags()[8] = true;
      }
      if (isValidValue(fields()[9], other.video_framerate)) {
        this.video_framerate = data().deepCopy(fields()[9].schema(), other.video_framerate);
        fieldSetFlags()[9] = true;
      }
      if (isValidValue(fields()[10], other.video_bitrate)) {
        this.video_bitrate = data().deepCopy(fields()[10].schema(), other.video_bitrate);
        fieldSetFlags()[10] = true;
      }
      if (isValidValue(fields()[11], other.audio_sampling_rate)) {
        this.audio_sampling_rate = data().deepCopy(fields()[11].schema(), other.audio_sampling_rate);
        fieldSetFlags()[11] = true;
      }
      if (isValidValue(fields()[12], other.audio_num_of_channels)) {
        this.audio_num_of_channels = data().deepCopy(fields()[12].schema(), other.audio_num_of_channels);
        fieldSetFlags()[12] = true;
      }
      if (isValidValue(fields()[13], other.audio_bitrate)) {
        this.audio_bitrate = data().deepCopy(fields()[13].schema(), other.audio_bitrate);
        fieldSetFlags()[13] = true;
      }
      if (isValidValue(fields()[14], other.init_buffer_time)) {
        this.init_buffer_time = data().deepCopy(fields()[14].schema(), other.init_buffer_time);
        fieldSetFlags()[14] = true;
      }
      if (isValidValue(fields()[15], other.init_buffer_size)) {
        this.init_buffer_size = data().deepCopy(fields()[15].schema(), other.init_buffer_size);
        fieldSetFlags()[15] = true;
      }
      if (isValidValue(fields()[16], other.playback_buffer_count)) {
        this.playback_buffer_count = data().deepCopy(fields()[16].schema(), other.playback_buffer_count);
        fieldSetFlags()[16] = true;
      }
      if (isValidValue(fields()[17], other.playback_buffer_time)) {
        this.playback_buffer_time = data().deepCopy(fields()[17].schema(), other.playback_buffer_time);
        fieldSetFlags()[17] = true;
      }
      if (isValidValue(fields()[18], other.playback_buffer_size)) {
        this.playback_buffer_size = data().deepCopy(fields()[18].schema(), other.playback_buffer_size);
        fieldSetFlags()[18] = true;
      }
      if (isValidValue(fields()[19], other.seek_buffer_count)) {
        this.seek_buffer_count = data().deepCopy(fields()[19].schema(), other.seek_buffer_count);
        fieldSetFlags()[19] = true;
      }
      if (isValidValue(fields()[20], other.seek_buffer_time)) {
        this.seek_buffer_time = data().deepCopy(fields()[20].schema(), other.seek_buffer_time);
        fieldSetFlags()[20] = true;
      }
      if (isValidValue(fields()[21], other.seek_buffer_size)) {
        this.seek_buffer_size = data().deepCopy(fields()[21].schema(), other.seek_buffer_size);
        fieldSetFlags()[21] = true;
      }
      if (isValidValue(fields()[22], other.pause_count)) {
        this.pause_count = data().deepCopy(fields()[22].schema(), other.pause_count);
        fieldSetFlags()[22] = true;
      }
      if (isValidValue(fields()[23], other.pause_time)) {
        this.pause_time = data().deepCopy(fields()[23].schema(), other.pause_time);
        fieldSetFlags()[23] = true;
      }
      if (isValidValue(fields()[24], other.seek_count)) {
        this.seek_count = data().deepCopy(fields()[24].schema(), other.seek_count);
        fieldSetFlags()[24] = true;
      }
      if (isValidValue(fields()[25], other.close_reason)) {
        this.close_reason = data().deepCopy(fields()[25].schema(), other.close_reason);
        fieldSetFlags()[25] = true;
      }
      if (isValidValue(fields()[26], other.playback_position)) {
        this.playback_position = data().deepCopy(fields()[26].schema(), other.playback_position);
        fieldSetFlags()[26] = true;
      }
      if (isValidValue(fields()[27], other.average_bitrate)) {
        this.average_bitrate = data().deepCopy(fields()[27].schema(), other.average_bitrate);
        fieldSetFlags()[27] = true;
      }
    }

    /**
      * Gets the value of the 'session_uid' field.
      * @return The value.
      */
    public java.lang.CharSequence getSessionUid() {
      // Returns null both when the field was never set and when it was set to null; use
      // hasSessionUid to tell the two apart.
      return session_uid;
    }


    /**
      * Sets the value of the 'session_uid' field.
      * @param value The value of 'session_uid'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setSessionUid(java.lang.CharSequence value) {
      // validate rejects a value only if the field's schema cannot hold it. Every field here
      // admits null, so null is accepted and still marks the field as set. build() then keeps that
      // null instead of the schema default. For session_uid this decides success: after
      // setSessionUid(null), build() succeeds; after clearSessionUid(), it fails.
      validate(fields()[0], value);
      this.session_uid = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
      * Checks whether the 'session_uid' field has been set.
      * @return True if the 'session_uid' field has been set, false otherwise.
      */
    public boolean hasSessionUid() {
      // Reflects the set flag, not whether the value is non-null. It is true after
      // setSessionUid(null) and false after clearSessionUid().
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'session_uid' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearSessionUid() {
      // Resets the flag as well as the value, so build() asks for the schema default again; this
      // field has none.
      session_uid = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'sequence_number' field.
      * @return The value.
      */
    public java.lang.Integer getSequenceNumber() {
      return sequence_number;
    }


    /**
      * Sets the value of the 'sequence_number' field.
      * @param value The value of 'sequence_number'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setSequenceNumber(java.lang.Integer value) {
      // validate only checks that the value fits the schema type. There is no range check, so zero
      // and negative numbers are accepted.
      validate(fields()[1], value);
      this.sequence_number = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'sequence_number' field has been set.
      * @return True if the 'sequence_number' field has been set, false otherwise.
      */
    public boolean hasSequenceNumber() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'sequence_number' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearSequenceNumber() {
      // After clearing, build() takes the schema default, which is null for this field.
      sequence_number = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'sequence_duration' field.
      * @return The value.
      */
    public java.lang.Integer getSequenceDuration() {
      return sequence_duration;
    }


    /**
      * Sets the value of the 'sequence_duration' field.
      * @param value The value of 'sequence_duration'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setSequenceDuration(java.lang.Integer value) {
      validate(fields()[2], value);
      this.sequence_duration = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
      * Checks whether the 'sequence_duration' field has been set.
      * @return True if the 'sequence_duration' field has been set, false otherwise.
      */
    public boolean hasSequenceDuration() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'sequence_duration' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearSequenceDuration() {
      sequence_duration = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'sequence_position' field.
      * @return The value.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionSequencePositionEnum getSequencePosition() {
      return sequence_position;
    }


    /**
      * Sets the value of the 'sequence_position' field.
      * @param value The value of 'sequence_position'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setSequencePosition(com.bralatro.mcc.avroevent.EventVideoStreamSessionSequencePositionEnum value) {
      // Accepts START, PROGRESS, END or null. Null still marks the field as set.
      validate(fields()[3], value);
      this.sequence_position = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
      * Checks whether the 'sequence_position' field has been set.
      * @return True if the 'sequence_position' field has been set, false otherwise.
      */
    public boolean hasSequencePosition() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'sequence_position' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearSequencePosition() {
      sequence_position = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'media_type' field.
      * @return The value.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaTypeEnum getMediaType() {
      return media_type;
    }


    /**
      * Sets the value of the 'media_type' field.
      * @param value The value of 'media_type'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setMediaType(com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaTypeEnum value) {
      validate(fields()[4], value);
      this.media_type = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
      * Checks whether the 'media_type' field has been set.
      * @return True if the 'media_type' field has been set, false otherwise.
      */
    public boolean hasMediaType() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'media_type' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearMediaType() {
      media_type = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'media_stream_type' field.
      * @return The value.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaStreamTypeEnum getMediaStreamType() {
      return media_stream_type;
    }


    /**
      * Sets the value of the 'media_stream_type' field.
      * @param value The value of 'media_stream_type'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setMediaStreamType(com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaStreamTypeEnum value) {
      validate(fields()[5], value);
      this.media_stream_type = value;
      fieldSetFlags()[5] = true;
      return this;
    }

    /**
      * Checks whether the 'media_stream_type' field has been set.
      * @return True if the 'media_stream_type' field has been set, false otherwise.
      */
    public boolean hasMediaStreamType() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'media_stream_type' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearMediaStreamType() {
      media_stream_type = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    /**
      * Gets the value of the 'media_duration' field.
      * @return The value.
      */
    public java.lang.Integer getMediaDuration() {
      return media_duration;
    }


    /**
      * Sets the value of the 'media_duration' field.
      * @param value The value of 'media_duration'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setMediaDuration(java.lang.Integer value) {
      validate(fields()[6], value);
      this.media_duration = value;
      fieldSetFlags()[6] = true;
      return this;
    }

    /**
      * Checks whether the 'media_duration' field has been set.
      * @return True if the 'media_duration' field has been set, false otherwise.
      */
    public boolean hasMediaDuration() {
      return fieldSetFlags()[6];
    }


    /**
      * Clears the value of the 'media_duration' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearMediaDuration() {
      media_duration = null;
      fieldSetFlags()[6] = false;
      return this;
    }

    /**
      * Gets the value of the 'video_width' field.
      * @return The value.
      */
    public java.lang.Integer getVideoWidth() {
      return video_width;
    }


    /**
      * Sets the value of the 'video_width' field.
      * @param value The value of 'video_width'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setVideoWidth(java.lang.Integer value) {
      validate(fields()[7], value);
      this.video_width = value;
      fieldSetFlags()[7] = true;
      return this;
    }

    /**
      * Checks whether the 'video_width' field has been set.
      * @return True if the 'video_width' field has been set, false otherwise.
      */
    public boolean hasVideoWidth() {
      return fieldSetFlags()[7];
    }


    /**
      * Clears the value of the 'video_width' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearVideoWidth() {
      video_width = null;
      fieldSetFlags()[7] = false;
      return this;
    }

    /**
      * Gets the value of the 'video_height' field.
      * @return The value.
      */
    public java.lang.Integer getVideoHeight() {
      return video_height;
    }


    /**
      * Sets the value of the 'video_height' field.
      * @param value The value of 'video_height'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setVideoHeight(java.lang.Integer value) {
      validate(fields()[8], value);
      this.video_height = value;
      fieldSetFlags()[8] = true;
      return this;
    }

    /**
      * Checks whether the 'video_height' field has been set.
      * @return True if the 'video_height' field has been set, false otherwise.
      */
    public boolean hasVideoHeight() {
      return fieldSetFlags()[8];
    }


    /**
      * Clears the value of the 'video_height' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearVideoHeight() {
      video_height = null;
      fieldSetFlags()[8] = false;
      return this;
    }

    /**
      * Gets the value of the 'video_framerate' field.
      * @return The value.
      */
    public java.lang.Integer getVideoFramerate() {
      return video_framerate;
    }


    /**
      * Sets the value of the 'video_framerate' field.
      * @param value The value of 'video_framerate'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setVideoFramerate(java.lang.Integer value) {
      validate(fields()[9], value);
      this.video_framerate = value;
      fieldSetFlags()[9] = true;
      return this;
    }

    /**
      * Checks whether the 'video_framerate' field has been set.
      * @return True if the 'video_framerate' field has been set, false otherwise.
      */
    public boolean hasVideoFramerate() {
      return fieldSetFlags()[9];
    }


    /**
      * Clears the value of the 'video_framerate' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearVideoFramerate() {
      video_framerate = null;
      fieldSetFlags()[9] = false;
      return this;
    }

    /**
      * Gets the value of the 'video_bitrate' field.
      * @return The value.
      */
    public java.lang.Integer getVideoBitrate() {
      return video_bitrate;
    }


    /**
      * Sets the value of the 'video_bitrate' field.
      * @param value The value of 'video_bitrate'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setVideoBitrate(java.lang.Integer value) {
      validate(fields()[10], value);
      this.video_bitrate = value;
      fieldSetFlags()[10] = true;
      return this;
    }

    /**
      * Checks whether the 'video_bitrate' field has been set.
      * @return True if the 'video_bitrate' field has been set, false otherwise.
      */
    public boolean hasVideoBitrate() {
      return fieldSetFlags()[10];
    }


    /**
      * Clears the value of the 'video_bitrate' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearVideoBitrate() {
      video_bitrate = null;
      fieldSetFlags()[10] = false;
      return this;
    }

    /**
      * Gets the value of the 'audio_sampling_rate' field.
      * @return The value.
      */
    public java.lang.Integer getAudioSamplingRate() {
      return audio_sampling_rate;
    }


    /**
      * Sets the value of the 'audio_sampling_rate' field.
      * @param value The value of 'audio_sampling_rate'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setAudioSamplingRate(java.lang.Integer value) {
      validate(fields()[11], value);
      this.audio_sampling_rate = value;
      fieldSetFlags()[11] = true;
      return this;
    }

    /**
      * Checks whether the 'audio_sampling_rate' field has been set.
      * @return True if the 'audio_sampling_rate' field has been set, false otherwise.
      */
    public boolean hasAudioSamplingRate() {
      return fieldSetFlags()[11];
    }


    /**
      * Clears the value of the 'audio_sampling_rate' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearAudioSamplingRate() {
      audio_sampling_rate = null;
      fieldSetFlags()[11] = false;
      return this;
    }

    /**
      * Gets the value of the 'audio_num_of_channels' field.
      * @return The value.
      */
    public java.lang.Integer getAudioNumOfChannels() {
      return audio_num_of_channels;
    }


    /**
      * Sets the value of the 'audio_num_of_channels' field.
      * @param value The value of 'audio_num_of_channels'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setAudioNumOfChannels(java.lang.Integer value) {
      validate(fields()[12], value);
      this.audio_num_of_channels = value;
      fieldSetFlags()[12] = true;
      return this;
    }

    /**
      * Checks whether the 'audio_num_of_channels' field has been set.
      * @return True if the 'audio_num_of_channels' field has been set, false otherwise.
      */
    public boolean hasAudioNumOfChannels() {
      return fieldSetFlags()[12];
    }


    /**
      * Clears the value of the 'audio_num_of_channels' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearAudioNumOfChannels() {
      audio_num_of_channels = null;
      fieldSetFlags()[12] = false;
      return this;
    }

    /**
      * Gets the value of the 'audio_bitrate' field.
      * @return The value.
      */
    public java.lang.Integer getAudioBitrate() {
      return audio_bitrate;
    }


    /**
      * Sets the value of the 'audio_bitrate' field.
      * @param value The value of 'audio_bitrate'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setAudioBitrate(java.lang.Integer value) {
      validate(fields()[13], value);
      this.audio_bitrate = value;
      fieldSetFlags()[13] = true;
      return this;
    }

    /**
      * Checks whether the 'audio_bitrate' field has been set.
      * @return True if the 'audio_bitrate' field has been set, false otherwise.
      */
    public boolean hasAudioBitrate() {
      return fieldSetFlags()[13];
    }


    /**
      * Clears the value of the 'audio_bitrate' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearAudioBitrate() {
      audio_bitrate = null;
      fieldSetFlags()[13] = false;
      return this;
    }

    /**
      * Gets the value of the 'init_buffer_time' field.
      * @return The value.
      */
    public java.lang.Integer getInitBufferTime() {
      return init_buffer_time;
    }


    /**
      * Sets the value of the 'init_buffer_time' field.
      * @param value The value of 'init_buffer_time'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setInitBufferTime(java.lang.Integer value) {
      validate(fields()[14], value);
      this.init_buffer_time = value;
      fieldSetFlags()[14] = true;
      return this;
    }

    /**
      * Checks whether the 'init_buffer_time' field has been set.
      * @return True if the 'init_buffer_time' field has been set, false otherwise.
      */
    public boolean hasInitBufferTime() {
      return fieldSetFlags()[14];
    }


    /**
      * Clears the value of the 'init_buffer_time' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearInitBufferTime() {
      init_buffer_time = null;
      fieldSetFlags()[14] = false;
      return this;
    }

    /**
      * Gets the value of the 'init_buffer_size' field.
      * @return The value.
      */
    public java.lang.Integer getInitBufferSize() {
      return init_buffer_size;
    }


    /**
      * Sets the value of the 'init_buffer_size' field.
      * @param value The value of 'init_buffer_size'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setInitBufferSize(java.lang.Integer value) {
      validate(fields()[15], value);
      this.init_buffer_size = value;
      fieldSetFlags()[15] = true;
      return this;
    }

    /**
      * Checks whether the 'init_buffer_size' field has been set.
      * @return True if the 'init_buffer_size' field has been set, false otherwise.
      */
    public boolean hasInitBufferSize() {
      return fieldSetFlags()[15];
    }


    /**
      * Clears the value of the 'init_buffer_size' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearInitBufferSize() {
      init_buffer_size = null;
      fieldSetFlags()[15] = false;
      return this;
    }

    /**
      * Gets the value of the 'playback_buffer_count' field.
      * @return The value.
      */
    public java.lang.Integer getPlaybackBufferCount() {
      return playback_buffer_count;
    }


    /**
      * Sets the value of the 'playback_buffer_count' field.
      * @param value The value of 'playback_buffer_count'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setPlaybackBufferCount(java.lang.Integer value) {
      validate(fields()[16], value);
      this.playback_buffer_count = value;
      fieldSetFlags()[16] = true;
      return this;
    }

    /**
      * Checks whether the 'playback_buffer_count' field has been set.
      * @return True if the 'playback_buffer_count' field has been set, false otherwise.
      */
    public boolean hasPlaybackBufferCount() {
      return fieldSetFlags()[16];
    }


    /**
      * Clears the value of the 'playback_buffer_count' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearPlaybackBufferCount() {
      playback_buffer_count = null;
      fieldSetFlags()[16] = false;
      return this;
    }

    /**
      * Gets the value of the 'playback_buffer_time' field.
      * @return The value.
      */
    public java.lang.Integer getPlaybackBufferTime() {
      return playback_buffer_time;
    }


    /**
      * Sets the value of the 'playback_buffer_time' field.
      * @param value The value of 'playback_buffer_time'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setPlaybackBufferTime(java.lang.Integer value) {
      validate(fields()[17], value);
      this.playback_buffer_time = value;
      fieldSetFlags()[17] = true;
      return this;
    }

    /**
      * Checks whether the 'playback_buffer_time' field has been set.
      * @return True if the 'playback_buffer_time' field has been set, false otherwise.
      */
    public boolean hasPlaybackBufferTime() {
      return fieldSetFlags()[17];
    }


    /**
      * Clears the value of the 'playback_buffer_time' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearPlaybackBufferTime() {
      playback_buffer_time = null;
      fieldSetFlags()[17] = false;
      return this;
    }

    /**
      * Gets the value of the 'playback_buffer_size' field.
      * @return The value.
      */
    public java.lang.Integer getPlaybackBufferSize() {
      return playback_buffer_size;
    }


    /**
      * Sets the value of the 'playback_buffer_size' field.
      * @param value The value of 'playback_buffer_size'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setPlaybackBufferSize(java.lang.Integer value) {
      validate(fields()[18], value);
      this.playback_buffer_size = value;
      fieldSetFlags()[18] = true;
      return this;
    }

    /**
      * Checks whether the 'playback_buffer_size' field has been set.
      * @return True if the 'playback_buffer_size' field has been set, false otherwise.
      */
    public boolean hasPlaybackBufferSize() {
      return fieldSetFlags()[18];
    }


    /**
      * Clears the value of the 'playback_buffer_size' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearPlaybackBufferSize() {
      playback_buffer_size = null;
      fieldSetFlags()[18] = false;
      return this;
    }

    /**
      * Gets the value of the 'seek_buffer_count' field.
      * @return The value.
      */
    public java.lang.Integer getSeekBufferCount() {
      return seek_buffer_count;
    }


    /**
      * Sets the value of the 'seek_buffer_count' field.
      * @param value The value of 'seek_buffer_count'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setSeekBufferCount(java.lang.Integer value) {
      validate(fields()[19], value);
      this.seek_buffer_count = value;
      fieldSetFlags()[19] = true;
      return this;
    }

    /**
      * Checks whether the 'seek_buffer_count' field has been set.
      * @return True if the 'seek_buffer_count' field has been set, false otherwise.
      */
    public boolean hasSeekBufferCount() {
      return fieldSetFlags()[19];
    }


    /**
      * Clears the value of the 'seek_buffer_count' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearSeekBufferCount() {
      seek_buffer_count = null;
      fieldSetFlags()[19] = false;
      return this;
    }

    /**
      * Gets the value of the 'seek_buffer_time' field.
      * @return The value.
      */
    public java.lang.Integer getSeekBufferTime() {
      return seek_buffer_time;
    }


    /**
      * Sets the value of the 'seek_buffer_time' field.
      * @param value The value of 'seek_buffer_time'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setSeekBufferTime(java.lang.Integer value) {
      validate(fields()[20], value);
      this.seek_buffer_time = value;
      fieldSetFlags()[20] = true;
      return this;
    }

    /**
      * Checks whether the 'seek_buffer_time' field has been set.
      * @return True if the 'seek_buffer_time' field has been set, false otherwise.
      */
    public boolean hasSeekBufferTime() {
      return fieldSetFlags()[20];
    }


    /**
      * Clears the value of the 'seek_buffer_time' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearSeekBufferTime() {
      seek_buffer_time = null;
      fieldSetFlags()[20] = false;
      return this;
    }

    /**
      * Gets the value of the 'seek_buffer_size' field.
      * @return The value.
      */
    public java.lang.Integer getSeekBufferSize() {
      return seek_buffer_size;
    }


    /**
      * Sets the value of the 'seek_buffer_size' field.
      * @param value The value of 'seek_buffer_size'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setSeekBufferSize(java.lang.Integer value) {
      validate(fields()[21], value);
      this.seek_buffer_size = value;
      fieldSetFlags()[21] = true;
      return this;
    }

    /**
      * Checks whether the 'seek_buffer_size' field has been set.
      * @return True if the 'seek_buffer_size' field has been set, false otherwise.
      */
    public boolean hasSeekBufferSize() {
      return fieldSetFlags()[21];
    }


    /**
      * Clears the value of the 'seek_buffer_size' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearSeekBufferSize() {
      seek_buffer_size = null;
      fieldSetFlags()[21] = false;
      return this;
    }

    /**
      * Gets the value of the 'pause_count' field.
      * @return The value.
      */
    public java.lang.Integer getPauseCount() {
      return pause_count;
    }


    /**
      * Sets the value of the 'pause_count' field.
      * @param value The value of 'pause_count'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setPauseCount(java.lang.Integer value) {
      validate(fields()[22], value);
      this.pause_count = value;
      fieldSetFlags()[22] = true;
      return this;
    }

    /**
      * Checks whether the 'pause_count' field has been set.
      * @return True if the 'pause_count' field has been set, false otherwise.
      */
    public boolean hasPauseCount() {
      return fieldSetFlags()[22];
    }


    /**
      * Clears the value of the 'pause_count' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearPauseCount() {
      pause_count = null;
      fieldSetFlags()[22] = false;
      return this;
    }

    /**
      * Gets the value of the 'pause_time' field.
      * @return The value.
      */
    public java.lang.Integer getPauseTime() {
      return pause_time;
    }


    /**
      * Sets the value of the 'pause_time' field.
      * @param value The value of 'pause_time'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setPauseTime(java.lang.Integer value) {
      validate(fields()[23], value);
      this.pause_time = value;
      fieldSetFlags()[23] = true;
      return this;
    }

    /**
      * Checks whether the 'pause_time' field has been set.
      * @return True if the 'pause_time' field has been set, false otherwise.
      */
    public boolean hasPauseTime() {
      return fieldSetFlags()[23];
    }


    /**
      * Clears the value of the 'pause_time' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearPauseTime() {
      pause_time = null;
      fieldSetFlags()[23] = false;
      return this;
    }

    /**
      * Gets the value of the 'seek_count' field.
      * @return The value.
      */
    public java.lang.Integer getSeekCount() {
      return seek_count;
    }


    /**
      * Sets the value of the 'seek_count' field.
      * @param value The value of 'seek_count'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setSeekCount(java.lang.Integer value) {
      validate(fields()[24], value);
      this.seek_count = value;
      fieldSetFlags()[24] = true;
      return this;
    }

    /**
      * Checks whether the 'seek_count' field has been set.
      * @return True if the 'seek_count' field has been set, false otherwise.
      */
    public boolean hasSeekCount() {
      return fieldSetFlags()[24];
    }


    /**
      * Clears the value of the 'seek_count' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearSeekCount() {
      seek_count = null;
      fieldSetFlags()[24] = false;
      return this;
    }

    /**
      * Gets the value of the 'close_reason' field.
      * @return The value.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionCloseReasonEnum getCloseReason() {
      return close_reason;
    }


    /**
      * Sets the value of the 'close_reason' field.
      * @param value The value of 'close_reason'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setCloseReason(com.bralatro.mcc.avroevent.EventVideoStreamSessionCloseReasonEnum value) {
      // Accepts any of the four close_reason symbols or null.
      validate(fields()[25], value);
      this.close_reason = value;
      fieldSetFlags()[25] = true;
      return this;
    }

    /**
      * Checks whether the 'close_reason' field has been set.
      * @return True if the 'close_reason' field has been set, false otherwise.
      */
    public boolean hasCloseReason() {
      return fieldSetFlags()[25];
    }


    /**
      * Clears the value of the 'close_reason' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearCloseReason() {
      close_reason = null;
      fieldSetFlags()[25] = false;
      return this;
    }

    /**
      * Gets the value of the 'playback_position' field.
      * @return The value.
      */
    public java.lang.Integer getPlaybackPosition() {
      return playback_position;
    }


    /**
      * Sets the value of the 'playback_position' field.
      * @param value The value of 'playback_position'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setPlaybackPosition(java.lang.Integer value) {
      validate(fields()[26], value);
      this.playback_position = value;
      fieldSetFlags()[26] = true;
      return this;
    }

    /**
      * Checks whether the 'playback_position' field has been set.
      * @return True if the 'playback_position' field has been set, false otherwise.
      */
    public boolean hasPlaybackPosition() {
      return fieldSetFlags()[26];
    }


    /**
      * Clears the value of the 'playback_position' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearPlaybackPosition() {
      playback_position = null;
      fieldSetFlags()[26] = false;
      return this;
    }

    /**
      * Gets the value of the 'average_bitrate' field.
      * @return The value.
      */
    public java.lang.Integer getAverageBitrate() {
      return average_bitrate;
    }


    /**
      * Sets the value of the 'average_bitrate' field.
      * @param value The value of 'average_bitrate'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder setAverageBitrate(java.lang.Integer value) {
      validate(fields()[27], value);
      this.average_bitrate = value;
      fieldSetFlags()[27] = true;
      return this;
    }

    /**
      * Checks whether the 'average_bitrate' field has been set.
      * @return True if the 'average_bitrate' field has been set, false otherwise.
      */
    public boolean hasAverageBitrate() {
      return fieldSetFlags()[27];
    }


    /**
      * Clears the value of the 'average_bitrate' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord.Builder clearAverageBitrate() {
      average_bitrate = null;
      fieldSetFlags()[27] = false;
      return this;
    }

    @SuppressWarnings("unchecked")
    public EventVideoStreamSessionRecord build() {
      // Any exception while assembling the record, such as a field with no default, is rethrown as
      // AvroRuntimeException wrapping the original. Callers only ever see that one unchecked type.
      try {
        // The record starts empty from the no-arg constructor. Each field is then taken from the
        // builder if its flag is set, otherwise from the schema default.
        EventVideoStreamSessionRecord record = new EventVideoStreamSessionRecord();
        // session_uid is the only field in SCHEMA$ without a default. If its flag is unset,
        // defaultValue has nothing to supply and throws, and the catch below rethrows that as
        // AvroRuntimeException. Call setSessionUid before build(), even with null.
        record.session_uid = fieldSetFlags()[0] ? this.session_uid : (java.lang.CharSequence) defaultValue(fields()[0]);
        // defaultValue yields null here because the schema default for sequence_number is null,
        // and casting null to Integer succeeds. The same holds for every field from index 1 to 27.
        record.sequence_number = fieldSetFlags()[1] ? this.sequence_number : (java.lang.Integer) defaultValue(fields()[1]);
        record.sequence_duration = fieldSetFlags()[2] ? this.sequence_duration : (java.lang.Integer) defaultValue(fields()[2]);
        record.sequence_position = fieldSetFlags()[3] ? this.sequence_position : (com.bralatro.mcc.avroevent.EventVideoStreamSessionSequencePositionEnum) defaultValue(fields()[3]);
        record.media_type = fieldSetFlags()[4] ? this.media_type : (com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaTypeEnum) defaultValue(fields()[4]);
        record.media_stream_type = fieldSetFlags()[5] ? this.media_stream_type : (com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaStreamTypeEnum) defaultValue(fields()[5]);
        record.media_duration = fieldSetFlags()[6] ? this.media_duration : (java.lang.Integer) defaultValue(fields()[6]);
        record.video_width = fieldSetFlags()[7] ? this.video_width : (java.lang.Integer) defaultValue(fields()[7]);
        record.video_height = fieldSetFlags()[8] ? this.video_height : (java.lang.Integer) defaultValue(fields()[8]);
        record.video_framerate = fieldSetFlags()[9] ? this.video_framerate : (java.lang.Integer) defaultValue(fields()[9]);
        record.video_bitrate = fieldSetFlags()[10] ? this.video_bitrate : (java.lang.Integer) defaultValue(fields()[10]);
        record.audio_sampling_rate = fieldSetFlags()[11] ? this.audio_sampling_rate : (java.lang.Integer) defaultValue(fields()[11]);
        record.audio_num_of_channels = fieldSetFlags()[12] ? this.audio_num_of_channels : (java.lang.Integer) defaultValue(fields()[12]);
        record.audio_bitrate = fieldSetFlags()[13] ? this.audio_bitrate : (java.lang.Integer) defaultValue(fields()[13]);
        record.init_buffer_time = fieldSetFlags()[14] ? this.init_buffer_time : (java.lang.Integer) defaultValue(fields()[14]);
        record.init_buffer_size = fieldSetFlags()[15] ? this.init_buffer_size : (java.lang.Integer) defaultValue(fields()[15]);
        record.playback_buffer_count = fieldSetFlags()[16] ? this.playback_buffer_count : (java.lang.Integer) defaultValue(fields()[16]);
        record.playback_buffer_time = fieldSetFlags()[17] ? this.playback_buffer_time : (java.lang.Integer) defaultValue(fields()[17]);
        record.playback_buffer_size = fieldSetFlags()[18] ? this.playback_buffer_size : (java.lang.Integer) defaultValue(fields()[18]);
        record.seek_buffer_count = fieldSetFlags()[19] ? this.seek_buffer_count : (java.lang.Integer) defaultValue(fields()[19]);
        record.seek_buffer_time = fieldSetFlags()[20] ? this.seek_buffer_time : (java.lang.Integer) defaultValue(fields()[20]);
        record.seek_buffer_size = fieldSetFlags()[21] ? this.seek_buffer_size : (java.lang.Integer) defaultValue(fields()[21]);
        record.pause_count = fieldSetFlags()[22] ? this.pause_count : (java.lang.Integer) defaultValue(fields()[22]);
        record.pause_time = fieldSetFlags()[23] ? this.pause_time : (java.lang.Integer) defaultValue(fields()[23]);
        record.seek_count = fieldSetFlags()[24] ? this.seek_count : (java.lang.Integer) defaultValue(fields()[24]);
        record.close_reason = fieldSetFlags()[25] ? this.close_reason : (com.bralatro.mcc.avroevent.EventVideoStreamSessionCloseReasonEnum) defaultValue(fields()[25]);
        record.playback_position = fieldSetFlags()[26] ? this.playback_position : (java.lang.Integer) defaultValue(fields()[26]);
        // average_bitrate is index 27, the last of the 28 fields. fields() and fieldSetFlags()
        // have exactly 28 entries, so a field added to SCHEMA$ needs its own line here as well.
        record.average_bitrate = fieldSetFlags()[27] ? this.average_bitrate : (java.lang.Integer) defaultValue(fields()[27]);
        return record;
      } catch (Exception e) {
        // The original exception is kept as the cause.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  /**
   * Created from MODEL$ and SCHEMA$ during class initialisation. Static fields initialise in
   * textual order, so this must stay below both of them.
   */
  @SuppressWarnings("unchecked")
  public static final org.apache.avro.io.DatumWriter<EventVideoStreamSessionRecord>
    WRITER$ = (org.apache.avro.io.DatumWriter<EventVideoStreamSessionRecord>)MODEL$.createDatumWriter(SCHEMA$);

  /**
   * Java serialization hook. It writes only the Avro binary body under SCHEMA$, with no marker or
   * fingerprint. The stream can be read back only by readExternal on a class whose schema has the
   * same field layout.
   */
  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    // SpecificData.getEncoder adapts the ObjectOutput so WRITER$ can write to it directly.
    WRITER$.write(this, SpecificData.getEncoder(out));
  }

  /**
   * Like WRITER$, this captures MODEL$ and SCHEMA$ once at class initialisation. readExternal
   * always reads with this layout.
   */
  @SuppressWarnings("unchecked")
  public static final org.apache.avro.io.DatumReader<EventVideoStreamSessionRecord>
    READER$ = (org.apache.avro.io.DatumReader<EventVideoStreamSessionRecord>)MODEL$.createDatumReader(SCHEMA$);

  /**
   * Java serialization first creates the instance through the public no-arg constructor, then
   * calls this, so that constructor has to stay public. Fields are read in schema order and
   * overwrite whatever the instance holds.
   */
  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    // The record itself is passed as the object to fill, so no second instance is made.
    // SpecificData.getDecoder adapts the ObjectInput for READER$.
    READER$.read(this, SpecificData.getDecoder(in));
  }

}
