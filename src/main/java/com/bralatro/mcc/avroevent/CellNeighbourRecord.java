package com.bralatro.mcc.avroevent;

import org.apache.avro.message.BinaryMessageDecoder;
import org.apache.avro.message.BinaryMessageEncoder;
import org.apache.avro.message.SchemaStore;
import org.apache.avro.specific.SpecificData;

@org.apache.avro.specific.AvroGenerated
public class CellNeighbourRecord extends org.apache.avro.specific.SpecificRecordBase {
  /**
   * Java serialization checks this value when reading. Changing it makes streams written under the
   * old value fail with InvalidClassException.
   */
  private static final long serialVersionUID = 5898498246915058199L;


  /**
   * Field order is the binary wire order and fixes each field's index 0 to 17: technology 0, cid
   * 15, long_cid 16, cqi 17. The same indexes are used by get, put, fields() and fieldSetFlags().
   * Each field is a union with null as the first branch and a null default, so any field may be
   * absent. Enum values are written as symbol positions, for example T4G as 2, so reordering or
   * inserting symbols changes how stored data decodes.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"CellNeighbourRecord\",\"namespace\":\"com.metricell.mcc.avroevent\",\"fields\":[{\"name\":\"technology\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"ServingCellTechnologyEnum\",\"symbols\":[\"T2G\",\"T3G\",\"T4G\",\"T5G\"]}],\"default\":null},{\"name\":\"arfcn\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"signal\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"ecno\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"ecio\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"snr\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"rsrq\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"psc\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"rxqual\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"rac\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"rnc\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"tac\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"bsic\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"pci\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"lac\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"cid\",\"type\":[\"null\",\"int\"],\"default\":null},{\"name\":\"long_cid\",\"type\":[\"null\",\"long\"],\"default\":null},{\"name\":\"cqi\",\"type\":[\"null\",\"int\"],\"default\":null}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }

  /**
   * This is not final, but ENCODER, DECODER, WRITER$ and READER$ capture this instance during
   * class initialisation, so reassigning it later does not reach them. Static initialisers run in
   * textual order, so it must stay declared above them; otherwise they would receive null.
   */
  public static SpecificData MODEL$ = new SpecificData();

  /**
   * This is shared by every toByteBuffer call, and fixed to the model and schema as they were at
   * class initialisation.
   */
  public static final BinaryMessageEncoder<CellNeighbourRecord> ENCODER =
      new BinaryMessageEncoder<CellNeighbourRecord>(MODEL$, SCHEMA$);

  /**
   * This is shared by fromByteBuffer and getDecoder, and fixed to MODEL$ and SCHEMA$ as they were
   * at class initialisation.
   */
  public static final BinaryMessageDecoder<CellNeighbourRecord> DECODER =
      new BinaryMessageDecoder<CellNeighbourRecord>(MODEL$, SCHEMA$);

  /**
   * Return the BinaryMessageDecoder instance used by this class.
   * @return the message decoder used by this class
   */
  public static BinaryMessageDecoder<CellNeighbourRecord> getDecoder() {
    // This returns the shared instance, not a new one. It knows no schema other than SCHEMA$.
    return DECODER;
  }

  /**
   * Create a new BinaryMessageDecoder instance for this class that uses the specified {@link SchemaStore}.
   * @param resolver a {@link SchemaStore} used to find schemas by fingerprint
   * @return a BinaryMessageDecoder instance for this class backed by the given SchemaStore
   */
  public static BinaryMessageDecoder<CellNeighbourRecord> createDecoder(SchemaStore resolver) {
    // Each call builds a new decoder. The resolver supplies writer schemas by fingerprint, so
    // bytes written under another schema are resolved into SCHEMA$ fields.
    return new BinaryMessageDecoder<CellNeighbourRecord>(MODEL$, SCHEMA$, resolver);
  }

  /**
   * Serializes this CellNeighbourRecord to a ByteBuffer.
   * @return a buffer holding the serialized data for this instance
   * @throws java.io.IOException if this instance could not be serialized
   */
  public java.nio.ByteBuffer toByteBuffer() throws java.io.IOException {
    // The result is Avro single-object encoding: a marker and an 8-byte fingerprint of SCHEMA$
    // come before the record body. It is not interchangeable with the plain binary that
    // writeExternal produces.
    return ENCODER.encode(this);
  }

  /**
   * Deserializes a CellNeighbourRecord from a ByteBuffer.
   * @param b a byte buffer holding serialized data for an instance of this class
   * @return a CellNeighbourRecord instance decoded from the given buffer
   * @throws java.io.IOException if the given bytes could not be deserialized into an instance of this class
   */
  public static CellNeighbourRecord fromByteBuffer(
      java.nio.ByteBuffer b) throws java.io.IOException {
    // The buffer must start with the single-object header. DECODER only recognises the fingerprint
    // of SCHEMA$, so messages written under another schema need a decoder from createDecoder.
    return DECODER.decode(b);
  }

  /**
   * Public fields can be read and written without the accessors. Writing them bypasses builder
   * validation, and the field index in SCHEMA$ is 0.
   */
  @Deprecated public com.bralatro.mcc.avroevent.ServingCellTechnologyEnum technology;
  @Deprecated public java.lang.Integer arfcn;
  @Deprecated public java.lang.Integer signal;
  @Deprecated public java.lang.Integer ecno;
  @Deprecated public java.lang.Integer ecio;
  @Deprecated public java.lang.Integer snr;
  @Deprecated public java.lang.Integer rsrq;
  @Deprecated public java.lang.Integer psc;
  @Deprecated public java.lang.Integer rxqual;
  @Deprecated public java.lang.Integer rac;
  @Deprecated public java.lang.Integer rnc;
  @Deprecated public java.lang.Integer tac;
  @Deprecated public java.lang.Integer bsic;
  @Deprecated public java.lang.Integer pci;
  @Deprecated public java.lang.Integer lac;
  @Deprecated public java.lang.Integer cid;
  /**
   * This is the only Long field. The put at index 16 casts to Long, so an Integer there throws
   * ClassCastException.
   */
  @Deprecated public java.lang.Long long_cid;
  @Deprecated public java.lang.Integer cqi;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>.
   */
  public CellNeighbourRecord() {}

  /**
   * All-args constructor.
   * @param technology The new value for technology
   * @param arfcn The new value for arfcn
   * @param signal The new value for signal
   * @param ecno The new value for ecno
   * @param ecio The new value for ecio
   * @param snr The new value for snr
   * @param rsrq The new value for rsrq
   * @param psc The new value for psc
   * @param rxqual The new value for rxqual
   * @param rac The new value for rac
   * @param rnc The new value for rnc
   * @param tac The new value for tac
   * @param bsic The new value for bsic
   * @param pci The new value for pci
   * @param lac The new value for lac
   * @param cid The new value for cid
   * @param long_cid The new value for long_cid
   * @param cqi The new value for cqi
   */
  public CellNeighbourRecord(com.bralatro.mcc.avroevent.ServingCellTechnologyEnum technology, java.lang.Integer arfcn, java.lang.Integer signal, java.lang.Integer ecno, java.lang.Integer ecio, java.lang.Integer snr, java.lang.Integer rsrq, java.lang.Integer psc, java.lang.Integer rxqual, java.lang.Integer rac, java.lang.Integer rnc, java.lang.Integer tac, java.lang.Integer bsic, java.lang.Integer pci, java.lang.Integer lac, java.lang.Integer cid, java.lang.Long long_cid, java.lang.Integer cqi) {
    // Parameters follow schema order. Sixteen of them are Integer, so swapped arguments still
    // compile. Nothing is validated, and nulls are stored as given.
    this.technology = technology;
    this.arfcn = arfcn;
    this.signal = signal;
    this.ecno = ecno;
    this.ecio = ecio;
    this.snr = snr;
    this.rsrq = rsrq;
    this.psc = psc;
    this.rxqual = rxqual;
    this.rac = rac;
    this.rnc = rnc;
    this.tac = tac;
    this.bsic = bsic;
    this.pci = pci;
    this.lac = lac;
    this.cid = cid;
    this.long_cid = long_cid;
    this.cqi = cqi;
  }

  /**
   * Every instance returns the same static schema, and writers take field order from it.
   */
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call.
  public java.lang.Object get(int field$) {
    // Case numbers must match field positions in SCHEMA$. For example, get(16) returns long_cid as
    // a Long, and anything outside 0 to 17 throws "Bad index".
    switch (field$) {
    case 0: return technology;
    case 1: return arfcn;
    case 2: return signal;
    case 3: return ecno;
    case 4: return ecio;
    case 5: return snr;
    case 6: return rsrq;
    case 7: return psc;
    case 8: return rxqual;
    case 9: return rac;
    case 10: return rnc;
    case 11: return tac;
    case 12: return bsic;
    case 13: return pci;
    case 14: return lac;
    case 15: return cid;
    case 16: return long_cid;
    case 17: return cqi;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader.  Applications should not call.
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // The casts are unchecked against the schema. A value of the wrong Java type throws
    // ClassCastException, for example an Integer at index 16, where long_cid is a Long. An index
    // outside 0 to 17 throws AvroRuntimeException. Null is stored for any index.
    switch (field$) {
    case 0: technology = (com.bralatro.mcc.avroevent.ServingCellTechnologyEnum)value$; break;
    case 1: arfcn = (java.lang.Integer)value$; break;
    case 2: signal = (java.lang.Integer)value$; break;
    case 3: ecno = (java.lang.Integer)value$; break;
    case 4: ecio = (java.lang.Integer)value$; break;
    case 5: snr = (java.lang.Integer)value$; break;
    case 6: rsrq = (java.lang.Integer)value$; break;
    case 7: psc = (java.lang.Integer)value$; break;
    case 8: rxqual = (java.lang.Integer)value$; break;
    case 9: rac = (java.lang.Integer)value$; break;
    case 10: rnc = (java.lang.Integer)value$; break;
    case 11: tac = (java.lang.Integer)value$; break;
    case 12: bsic = (java.lang.Integer)value$; break;
    case 13: pci = (java.lang.Integer)value$; break;
    case 14: lac = (java.lang.Integer)value$; break;
    case 15: cid = (java.lang.Integer)value$; break;
    case 16: long_cid = (java.lang.Long)value$; break;
    case 17: cqi = (java.lang.Integer)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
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
    // Record setters neither validate nor track whether a field was set. Any value, including
    // null, is stored as given.
    this.technology = value;
  }

  /**
   * Gets the value of the 'arfcn' field.
   * @return The value of the 'arfcn' field.
   */
  public java.lang.Integer getArfcn() {
    return arfcn;
  }

  /**
   * Sets the value of the 'arfcn' field.
   * @param value the value to set.
   */
  public void setArfcn(java.lang.Integer value) {
    this.arfcn = value;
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
   * Gets the value of the 'ecno' field.
   * @return The value of the 'ecno' field.
   */
  public java.lang.Integer getEcno() {
    return ecno;
  }

  /**
   * Sets the value of the 'ecno' field.
   * @param value the value to set.
   */
  public void setEcno(java.lang.Integer value) {
    this.ecno = value;
  }

  /**
   * Gets the value of the 'ecio' field.
   * @return The value of the 'ecio' field.
   */
  public java.lang.Integer getEcio() {
    return ecio;
  }

  /**
   * Sets the value of the 'ecio' field.
   * @param value the value to set.
   */
  public void setEcio(java.lang.Integer value) {
    this.ecio = value;
  }

  /**
   * Gets the value of the 'snr' field.
   * @return The value of the 'snr' field.
   */
  public java.lang.Integer getSnr() {
    return snr;
  }

  /**
   * Sets the value of the 'snr' field.
   * @param value the value to set.
   */
  public void setSnr(java.lang.Integer value) {
    this.snr = value;
  }

  /**
   * Gets the value of the 'rsrq' field.
   * @return The value of the 'rsrq' field.
   */
  public java.lang.Integer getRsrq() {
    return rsrq;
  }

  /**
   * Sets the value of the 'rsrq' field.
   * @param value the value to set.
   */
  public void setRsrq(java.lang.Integer value) {
    this.rsrq = value;
  }

  /**
   * Gets the value of the 'psc' field.
   * @return The value of the 'psc' field.
   */
  public java.lang.Integer getPsc() {
    return psc;
  }

  /**
   * Sets the value of the 'psc' field.
   * @param value the value to set.
   */
  public void setPsc(java.lang.Integer value) {
    this.psc = value;
  }

  /**
   * Gets the value of the 'rxqual' field.
   * @return The value of the 'rxqual' field.
   */
  public java.lang.Integer getRxqual() {
    return rxqual;
  }

  /**
   * Sets the value of the 'rxqual' field.
   * @param value the value to set.
   */
  public void setRxqual(java.lang.Integer value) {
    this.rxqual = value;
  }

  /**
   * Gets the value of the 'rac' field.
   * @return The value of the 'rac' field.
   */
  public java.lang.Integer getRac() {
    return rac;
  }

  /**
   * Sets the value of the 'rac' field.
   * @param value the value to set.
   */
  public void setRac(java.lang.Integer value) {
    this.rac = value;
  }

  /**
   * Gets the value of the 'rnc' field.
   * @return The value of the 'rnc' field.
   */
  public java.lang.Integer getRnc() {
    return rnc;
  }

  /**
   * Sets the value of the 'rnc' field.
   * @param value the value to set.
   */
  public void setRnc(java.lang.Integer value) {
    this.rnc = value;
  }

  /**
   * Gets the value of the 'tac' field.
   * @return The value of the 'tac' field.
   */
  public java.lang.Integer getTac() {
    return tac;
  }

  /**
   * Sets the value of the 'tac' field.
   * @param value the value to set.
   */
  public void setTac(java.lang.Integer value) {
    this.tac = value;
  }

  /**
   * Gets the value of the 'bsic' field.
   * @return The value of the 'bsic' field.
   */
  public java.lang.Integer getBsic() {
    return bsic;
  }

  /**
   * Sets the value of the 'bsic' field.
   * @param value the value to set.
   */
  public void setBsic(java.lang.Integer value) {
    this.bsic = value;
  }

  /**
   * Gets the value of the 'pci' field.
   * @return The value of the 'pci' field.
   */
  public java.lang.Integer getPci() {
    return pci;
  }

  /**
   * Sets the value of the 'pci' field.
   * @param value the value to set.
   */
  public void setPci(java.lang.Integer value) {
    this.pci = value;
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
    // The accessor name is the camel-case form of long_cid; the schema field name stays long_cid.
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
   * Gets the value of the 'cqi' field.
   * @return The value of the 'cqi' field.
   */
  public java.lang.Integer getCqi() {
    return cqi;
  }

  /**
   * Sets the value of the 'cqi' field.
   * @param value the value to set.
   */
  public void setCqi(java.lang.Integer value) {
    this.cqi = value;
  }

  /**
   * Creates a new CellNeighbourRecord RecordBuilder.
   * @return A new CellNeighbourRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder newBuilder() {
    // A new builder has all 18 flags false. Calling build() straight away yields a record with
    // every field null.
    return new com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder();
  }

  /**
   * Creates a new CellNeighbourRecord RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new CellNeighbourRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder newBuilder(com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder other) {
    // Values are copied field by field, but the copy ends with all flags true because of the
    // null-union check below.
    return new com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder(other);
  }

  /**
   * Creates a new CellNeighbourRecord RecordBuilder by copying an existing CellNeighbourRecord instance.
   * @param other The existing instance to copy.
   * @return A new CellNeighbourRecord RecordBuilder
   */
  public static com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder newBuilder(com.bralatro.mcc.avroevent.CellNeighbourRecord other) {
    // The record carries no set-status, so the set state of the copy comes only from isValidValue.
    return new com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder(other);
  }

  /**
   * RecordBuilder for CellNeighbourRecord instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<CellNeighbourRecord> {

    /**
     * These public builder fields hold values, but build() reads fieldSetFlags() to decide which
     * ones to use. Assigning a field directly leaves its flag false, so build() ignores the
     * assignment and takes the schema default instead. Example: builder.arfcn = 5 followed by
     * build() gives a record whose arfcn is null. Use the setters.
     */
    public com.bralatro.mcc.avroevent.ServingCellTechnologyEnum technology;
    public java.lang.Integer arfcn;
    public java.lang.Integer signal;
    public java.lang.Integer ecno;
    public java.lang.Integer ecio;
    public java.lang.Integer snr;
    public java.lang.Integer rsrq;
    public java.lang.Integer psc;
    public java.lang.Integer rxqual;
    public java.lang.Integer rac;
    public java.lang.Integer rnc;
    public java.lang.Integer tac;
    public java.lang.Integer bsic;
    public java.lang.Integer pci;
    public java.lang.Integer lac;
    public java.lang.Integer cid;
    public java.lang.Long long_cid;
    public java.lang.Integer cqi;

    /** Creates a new Builder */
    public Builder() {
      // This sets up fields() from SCHEMA$ and a flag array with one entry per field, all false.
      super(SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder other) {
      // super(other) copies the other builder's flags before the per-field copies below overwrite
      // them.
      super(other);
      // Every field in SCHEMA$ is a union that includes null, so isValidValue is true even when
      // the value is null. The copy therefore marks all 18 fields as set. Example: if the source
      // builder had only arfcn set, the copy still reports hasTechnology() as true, with a null
      // value.
      if (isValidValue(fields()[0], other.technology)) {
        // The copy uses this field's own union schema, so null and non-null values are both
        // handled.
        this.technology = data().deepCopy(fields()[0].schema(), other.technology);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.arfcn)) {
        this.arfcn = data().deepCopy(fields()[1].schema(), other.arfcn);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.signal)) {
        this.signal = data().deepCopy(fields()[2].schema(), other.signal);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.ecno)) {
        this.ecno = data().deepCopy(fields()[3].schema(), other.ecno);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.ecio)) {
        this.ecio = data().deepCopy(fields()[4].schema(), other.ecio);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.snr)) {
        this.snr = data().deepCopy(fields()[5].schema(), other.snr);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.rsrq)) {
        this.rsrq = data().deepCopy(fields()[6].schema(), other.rsrq);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.psc)) {
        this.psc = data().deepCopy(fields()[7].schema(), other.psc);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.rxqual)) {
        this.rxqual = data().deepCopy(fields()[8].schema(), other.rxqual);
        fieldSetFlags()[8] = true;
      }
      if (isValidValue(fields()[9], other.rac)) {
        this.rac = data().deepCopy(fields()[9].schema(), other.rac);
        fieldSetFlags()[9] = true;
      }
      if (isValidValue(fields()[10], other.rnc)) {
        this.rnc = data().deepCopy(fields()[10].schema(), other.rnc);
        fieldSetFlags()[10] = true;
      }
      if (isValidValue(fields()[11], other.tac)) {
        this.tac = data().deepCopy(fields()[11].schema(), other.tac);
        fieldSetFlags()[11] = true;
      }
      if (isValidValue(fields()[12], other.bsic)) {
        this.bsic = data().deepCopy(fields()[12].schema(), other.bsic);
        fieldSetFlags()[12] = true;
      }
      if (isValidValue(fields()[13], other.pci)) {
        this.pci = data().deepCopy(fields()[13].schema(), other.pci);
        fieldSetFlags()[13] = true;
      }
      if (isValidValue(fields()[14], other.lac)) {
        this.lac = data().deepCopy(fields()[14].schema(), other.lac);
        fieldSetFlags()[14] = true;
      }
      if (isValidValue(fields()[15], other.cid)) {
        this.cid = data().deepCopy(fields()[15].schema(), other.cid);
        fieldSetFlags()[15] = true;
      }
      if (isValidValue(fields()[16], other.long_cid)) {
        this.long_cid = data().deepCopy(fields()[16].schema(), other.long_cid);
        fieldSetFlags()[16] = true;
      }
      if (isValidValue(fields()[17], other.cqi)) {
        this.cqi = data().deepCopy(fields()[17].schema(), other.cqi);
        fieldSetFlags()[17] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing CellNeighbourRecord instance
     * @param other The existing instance to copy.
     */
    public Builder(com.bralatro.mcc.avroevent.CellNeighbourRecord other) {
            // This starts from fresh flags, because a record has no flags to copy.
            super(SCHEMA$);
      // As in the builder copy, null passes isValidValue for these union fields. Every field
      // copied from a record is flagged as set, whether or not it holds a value.
      if (isValidValue(fields()[0], other.technology)) {
        this.technology = data().deepCopy(fields()[0].schema(), other.technology);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.arfcn)) {
        this.arfcn = data().deepCopy(fields()[1].schema(), other.arfcn);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.signal)) {
        this.signal = data().deepCopy(fields()[2].schema(), other.signal);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.ecno)) {
        this.ecno = data().deepCopy(fields()[3].schema(), other.ecno);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.ecio)) {
        this.ecio = data().deepCopy(fields()[4].schema(), other.ecio);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.snr)) {
        this.snr = data().deepCopy(fields()[5].schema(), other.snr);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.rsrq)) {
        this.rsrq = data().deepCopy(fields()[6].schema(), other.rsrq);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.psc)) {
        this.psc = data().deepCopy(fields()[7].schema(), other.psc);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.rxqual)) {
        this.rxqual = data().deepCopy(fields()[8].schema(), other.rxqual);
        fieldSetFlags()[8] = true;
      }
      if (isValidValue(fields()[9], other.rac)) {
        this.rac = data().deepCopy(fields()[9].schema(), other.rac);
        fieldSetFlags()[9] = true;
      }
      if (isValidValue(fields()[10], other.rnc)) {
        this.rnc = data().deepCopy(fields()[10].schema(), other.rnc);
        fieldSetFlags()[10] = true;
      }
      if (isValidValue(fields()[11], other.tac)) {
        this.tac = data().deepCopy(fields()[11].schema(), other.tac);
        fieldSetFlags()[11] = true;
      }
      if (isValidValue(fields()[12], other.bsic)) {
        this.bsic = data().deepCopy(fields()[12].schema(), other.bsic);
        fieldSetFlags()[12] = true;
      }
      if (isValidValue(fields()[13], other.pci)) {
        this.pci = data().deepCopy(fields()[13].schema(), other.pci);
        fieldSetFlags()[13] = true;
      }
      if (isValidValue(fields()[14], other.lac)) {
        this.lac = data().deepCopy(fields()[14].schema(), other.lac);
        fieldSetFlags()[14] = true;
      }
      if (isValidValue(fields()[15], other.cid)) {
        this.cid = data().deepCopy(fields()[15].schema(), other.cid);
        fieldSetFlags()[15] = true;
      }
      if (isValidValue(fields()[16], other.long_cid)) {
        this.long_cid = data().deepCopy(fields()[16].schema(), other.long_cid);
        fieldSetFlags()[16] = true;
      }
      if (isValidValue(fields()[17], other.cqi)) {
        this.cqi = data().deepCopy(fields()[17].schema(), other.cqi);
        fieldSetFlags()[17] = true;
      }
    }

    /**
      * Gets the value of the 'technology' field.
      * @return The value.
      */
    public com.bralatro.mcc.avroevent.ServingCellTechnologyEnum getTechnology() {
      // Null here does not tell an unset field from one set to null; use hasTechnology for that.
      return technology;
    }

    /**
      * Sets the value of the 'technology' field.
      * @param value The value of 'technology'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setTechnology(com.bralatro.mcc.avroevent.ServingCellTechnologyEnum value) {
      // Index 0 is technology's position in SCHEMA$. Null is in the union, so validate accepts
      // null, and the field then counts as set.
      validate(fields()[0], value);
      this.technology = value;
      // The flag is what makes build() take this value rather than the default.
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
      * Checks whether the 'technology' field has been set.
      * @return True if the 'technology' field has been set, false otherwise.
      */
    public boolean hasTechnology() {
      // This is also true after setTechnology(null) and after any builder copy.
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'technology' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearTechnology() {
      // A cleared field and one set to null build to the same null value, because the schema
      // default is null; only hasTechnology differs.
      technology = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'arfcn' field.
      * @return The value.
      */
    public java.lang.Integer getArfcn() {
      return arfcn;
    }

    /**
      * Sets the value of the 'arfcn' field.
      * @param value The value of 'arfcn'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setArfcn(java.lang.Integer value) {
      validate(fields()[1], value);
      this.arfcn = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'arfcn' field has been set.
      * @return True if the 'arfcn' field has been set, false otherwise.
      */
    public boolean hasArfcn() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'arfcn' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearArfcn() {
      arfcn = null;
      fieldSetFlags()[1] = false;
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
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setSignal(java.lang.Integer value) {
      validate(fields()[2], value);
      this.signal = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
      * Checks whether the 'signal' field has been set.
      * @return True if the 'signal' field has been set, false otherwise.
      */
    public boolean hasSignal() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'signal' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearSignal() {
      signal = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'ecno' field.
      * @return The value.
      */
    public java.lang.Integer getEcno() {
      return ecno;
    }

    /**
      * Sets the value of the 'ecno' field.
      * @param value The value of 'ecno'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setEcno(java.lang.Integer value) {
      validate(fields()[3], value);
      this.ecno = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
      * Checks whether the 'ecno' field has been set.
      * @return True if the 'ecno' field has been set, false otherwise.
      */
    public boolean hasEcno() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'ecno' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearEcno() {
      ecno = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'ecio' field.
      * @return The value.
      */
    public java.lang.Integer getEcio() {
      return ecio;
    }

    /**
      * Sets the value of the 'ecio' field.
      * @param value The value of 'ecio'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setEcio(java.lang.Integer value) {
      validate(fields()[4], value);
      this.ecio = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
      * Checks whether the 'ecio' field has been set.
      * @return True if the 'ecio' field has been set, false otherwise.
      */
    public boolean hasEcio() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'ecio' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearEcio() {
      ecio = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'snr' field.
      * @return The value.
      */
    public java.lang.Integer getSnr() {
      return snr;
    }

    /**
      * Sets the value of the 'snr' field.
      * @param value The value of 'snr'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setSnr(java.lang.Integer value) {
      validate(fields()[5], value);
      this.snr = value;
      fieldSetFlags()[5] = true;
      return this;
    }

    /**
      * Checks whether the 'snr' field has been set.
      * @return True if the 'snr' field has been set, false otherwise.
      */
    public boolean hasSnr() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'snr' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearSnr() {
      snr = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    /**
      * Gets the value of the 'rsrq' field.
      * @return The value.
      */
    public java.lang.Integer getRsrq() {
      return rsrq;
    }

    /**
      * Sets the value of the 'rsrq' field.
      * @param value The value of 'rsrq'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setRsrq(java.lang.Integer value) {
      validate(fields()[6], value);
      this.rsrq = value;
      fieldSetFlags()[6] = true;
      return this;
    }

    /**
      * Checks whether the 'rsrq' field has been set.
      * @return True if the 'rsrq' field has been set, false otherwise.
      */
    public boolean hasRsrq() {
      return fieldSetFlags()[6];
    }


    /**
      * Clears the value of the 'rsrq' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearRsrq() {
      rsrq = null;
      fieldSetFlags()[6] = false;
      return this;
    }

    /**
      * Gets the value of the 'psc' field.
      * @return The value.
      */
    public java.lang.Integer getPsc() {
      return psc;
    }

    /**
      * Sets the value of the 'psc' field.
      * @param value The value of 'psc'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setPsc(java.lang.Integer value) {
      validate(fields()[7], value);
      this.psc = value;
      fieldSetFlags()[7] = true;
      return this;
    }

    /**
      * Checks whether the 'psc' field has been set.
      * @return True if the 'psc' field has been set, false otherwise.
      */
    public boolean hasPsc() {
      return fieldSetFlags()[7];
    }


    /**
      * Clears the value of the 'psc' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearPsc() {
      psc = null;
      fieldSetFlags()[7] = false;
      return this;
    }

    /**
      * Gets the value of the 'rxqual' field.
      * @return The value.
      */
    public java.lang.Integer getRxqual() {
      return rxqual;
    }

    /**
      * Sets the value of the 'rxqual' field.
      * @param value The value of 'rxqual'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setRxqual(java.lang.Integer value) {
      validate(fields()[8], value);
      this.rxqual = value;
      fieldSetFlags()[8] = true;
      return this;
    }

    /**
      * Checks whether the 'rxqual' field has been set.
      * @return True if the 'rxqual' field has been set, false otherwise.
      */
    public boolean hasRxqual() {
      return fieldSetFlags()[8];
    }


    /**
      * Clears the value of the 'rxqual' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearRxqual() {
      rxqual = null;
      fieldSetFlags()[8] = false;
      return this;
    }

    /**
      * Gets the value of the 'rac' field.
      * @return The value.
      */
    public java.lang.Integer getRac() {
      return rac;
    }

    /**
      * Sets the value of the 'rac' field.
      * @param value The value of 'rac'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setRac(java.lang.Integer value) {
      validate(fields()[9], value);
      this.rac = value;
      fieldSetFlags()[9] = true;
      return this;
    }

    /**
      * Checks whether the 'rac' field has been set.
      * @return True if the 'rac' field has been set, false otherwise.
      */
    public boolean hasRac() {
      return fieldSetFlags()[9];
    }


    /**
      * Clears the value of the 'rac' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearRac() {
      rac = null;
      fieldSetFlags()[9] = false;
      return this;
    }

    /**
      * Gets the value of the 'rnc' field.
      * @return The value.
      */
    public java.lang.Integer getRnc() {
      return rnc;
    }

    /**
      * Sets the value of the 'rnc' field.
      * @param value The value of 'rnc'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setRnc(java.lang.Integer value) {
      validate(fields()[10], value);
      this.rnc = value;
      fieldSetFlags()[10] = true;
      return this;
    }

    /**
      * Checks whether the 'rnc' field has been set.
      * @return True if the 'rnc' field has been set, false otherwise.
      */
    public boolean hasRnc() {
      return fieldSetFlags()[10];
    }


    /**
      * Clears the value of the 'rnc' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearRnc() {
      rnc = null;
      fieldSetFlags()[10] = false;
      return this;
    }

    /**
      * Gets the value of the 'tac' field.
      * @return The value.
      */
    public java.lang.Integer getTac() {
      return tac;
    }

    /**
      * Sets the value of the 'tac' field.
      * @param value The value of 'tac'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setTac(java.lang.Integer value) {
      validate(fields()[11], value);
      this.tac = value;
      fieldSetFlags()[11] = true;
      return this;
    }

    /**
      * Checks whether the 'tac' field has been set.
      * @return True if the 'tac' field has been set, false otherwise.
      */
    public boolean hasTac() {
      return fieldSetFlags()[11];
    }


    /**
      * Clears the value of the 'tac' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearTac() {
      tac = null;
      fieldSetFlags()[11] = false;
      return this;
    }

    /**
      * Gets the value of the 'bsic' field.
      * @return The value.
      */
    public java.lang.Integer getBsic() {
      return bsic;
    }

    /**
      * Sets the value of the 'bsic' field.
      * @param value The value of 'bsic'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setBsic(java.lang.Integer value) {
      validate(fields()[12], value);
      this.bsic = value;
      fieldSetFlags()[12] = true;
      return this;
    }

    /**
      * Checks whether the 'bsic' field has been set.
      * @return True if the 'bsic' field has been set, false otherwise.
      */
    public boolean hasBsic() {
      return fieldSetFlags()[12];
    }


    /**
      * Clears the value of the 'bsic' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearBsic() {
      bsic = null;
      fieldSetFlags()[12] = false;
      return this;
    }

    /**
      * Gets the value of the 'pci' field.
      * @return The value.
      */
    public java.lang.Integer getPci() {
      return pci;
    }

    /**
      * Sets the value of the 'pci' field.
      * @param value The value of 'pci'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setPci(java.lang.Integer value) {
      validate(fields()[13], value);
      this.pci = value;
      fieldSetFlags()[13] = true;
      return this;
    }

    /**
      * Checks whether the 'pci' field has been set.
      * @return True if the 'pci' field has been set, false otherwise.
      */
    public boolean hasPci() {
      return fieldSetFlags()[13];
    }


    /**
      * Clears the value of the 'pci' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearPci() {
      pci = null;
      fieldSetFlags()[13] = false;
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
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setLac(java.lang.Integer value) {
      validate(fields()[14], value);
      this.lac = value;
      fieldSetFlags()[14] = true;
      return this;
    }

    /**
      * Checks whether the 'lac' field has been set.
      * @return True if the 'lac' field has been set, false otherwise.
      */
    public boolean hasLac() {
      return fieldSetFlags()[14];
    }


    /**
      * Clears the value of the 'lac' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearLac() {
      lac = null;
      fieldSetFlags()[14] = false;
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
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setCid(java.lang.Integer value) {
      validate(fields()[15], value);
      this.cid = value;
      fieldSetFlags()[15] = true;
      return this;
    }

    /**
      * Checks whether the 'cid' field has been set.
      * @return True if the 'cid' field has been set, false otherwise.
      */
    public boolean hasCid() {
      return fieldSetFlags()[15];
    }


    /**
      * Clears the value of the 'cid' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearCid() {
      cid = null;
      fieldSetFlags()[15] = false;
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
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setLongCid(java.lang.Long value) {
      // Index 16 is long_cid. This is the only setter that takes a Long.
      validate(fields()[16], value);
      this.long_cid = value;
      fieldSetFlags()[16] = true;
      return this;
    }

    /**
      * Checks whether the 'long_cid' field has been set.
      * @return True if the 'long_cid' field has been set, false otherwise.
      */
    public boolean hasLongCid() {
      return fieldSetFlags()[16];
    }


    /**
      * Clears the value of the 'long_cid' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearLongCid() {
      long_cid = null;
      fieldSetFlags()[16] = false;
      return this;
    }

    /**
      * Gets the value of the 'cqi' field.
      * @return The value.
      */
    public java.lang.Integer getCqi() {
      return cqi;
    }

    /**
      * Sets the value of the 'cqi' field.
      * @param value The value of 'cqi'.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder setCqi(java.lang.Integer value) {
      // Index 17 is the last position. A new schema field would take index 18 and need matching
      // cases in get, put and build.
      validate(fields()[17], value);
      this.cqi = value;
      fieldSetFlags()[17] = true;
      return this;
    }

    /**
      * Checks whether the 'cqi' field has been set.
      * @return True if the 'cqi' field has been set, false otherwise.
      */
    public boolean hasCqi() {
      return fieldSetFlags()[17];
    }


    /**
      * Clears the value of the 'cqi' field.
      * @return This builder.
      */
    public com.bralatro.mcc.avroevent.CellNeighbourRecord.Builder clearCqi() {
      cqi = null;
      fieldSetFlags()[17] = false;
      return this;
    }

    /**
     * For each index 0 to 17, build takes the builder's value if the field was flagged, and
     * otherwise the schema default. Every default here is null, so unset fields come out null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public CellNeighbourRecord build() {
      // Any failure, for example while resolving a default, is rethrown as the unchecked
      // AvroRuntimeException, so build() declares no checked exception.
      try {
        // build relies on the public no-argument constructor, which leaves every field null before
        // the assignments below.
        CellNeighbourRecord record = new CellNeighbourRecord();
        // The cast on defaultValue is unchecked. It relies on the default matching the field's
        // Java type; a null default casts to any type.
        record.technology = fieldSetFlags()[0] ? this.technology : (com.bralatro.mcc.avroevent.ServingCellTechnologyEnum) defaultValue(fields()[0]);
        record.arfcn = fieldSetFlags()[1] ? this.arfcn : (java.lang.Integer) defaultValue(fields()[1]);
        record.signal = fieldSetFlags()[2] ? this.signal : (java.lang.Integer) defaultValue(fields()[2]);
        record.ecno = fieldSetFlags()[3] ? this.ecno : (java.lang.Integer) defaultValue(fields()[3]);
        record.ecio = fieldSetFlags()[4] ? this.ecio : (java.lang.Integer) defaultValue(fields()[4]);
        record.snr = fieldSetFlags()[5] ? this.snr : (java.lang.Integer) defaultValue(fields()[5]);
        record.rsrq = fieldSetFlags()[6] ? this.rsrq : (java.lang.Integer) defaultValue(fields()[6]);
        record.psc = fieldSetFlags()[7] ? this.psc : (java.lang.Integer) defaultValue(fields()[7]);
        record.rxqual = fieldSetFlags()[8] ? this.rxqual : (java.lang.Integer) defaultValue(fields()[8]);
        record.rac = fieldSetFlags()[9] ? this.rac : (java.lang.Integer) defaultValue(fields()[9]);
        record.rnc = fieldSetFlags()[10] ? this.rnc : (java.lang.Integer) defaultValue(fields()[10]);
        record.tac = fieldSetFlags()[11] ? this.tac : (java.lang.Integer) defaultValue(fields()[11]);
        record.bsic = fieldSetFlags()[12] ? this.bsic : (java.lang.Integer) defaultValue(fields()[12]);
        record.pci = fieldSetFlags()[13] ? this.pci : (java.lang.Integer) defaultValue(fields()[13]);
        record.lac = fieldSetFlags()[14] ? this.lac : (java.lang.Integer) defaultValue(fields()[14]);
        record.cid = fieldSetFlags()[15] ? this.cid : (java.lang.Integer) defaultValue(fields()[15]);
        record.long_cid = fieldSetFlags()[16] ? this.long_cid : (java.lang.Long) defaultValue(fields()[16]);
        record.cqi = fieldSetFlags()[17] ? this.cqi : (java.lang.Integer) defaultValue(fields()[17]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

  /**
   * MODEL$ and SCHEMA$ are declared above, so both are set when this initialiser runs.
   */
  @SuppressWarnings("unchecked")
  public static final org.apache.avro.io.DatumWriter<CellNeighbourRecord>
    WRITER$ = (org.apache.avro.io.DatumWriter<CellNeighbourRecord>)MODEL$.createDatumWriter(SCHEMA$);

  /**
   * Java serialization of this record writes plain Avro binary, with no schema or fingerprint. A
   * stream can only be read back by a class whose SCHEMA$ has the same field order and types.
   */
  @Override public void writeExternal(java.io.ObjectOutput out)
    throws java.io.IOException {
    // The ObjectOutput is wrapped as an Avro encoder, so fields are written in schema order
    // without names.
    WRITER$.write(this, SpecificData.getEncoder(out));
  }

  /**
   * As with WRITER$, this depends on MODEL$ and SCHEMA$ being initialised earlier in the file.
   */
  @SuppressWarnings("unchecked")
  public static final org.apache.avro.io.DatumReader<CellNeighbourRecord>
    READER$ = (org.apache.avro.io.DatumReader<CellNeighbourRecord>)MODEL$.createDatumReader(SCHEMA$);

  /**
   * This overwrites this instance's fields in place, using SCHEMA$ as both writer and reader
   * schema. Externalizable needs the public no-argument constructor to create the empty instance
   * first.
   */
  @Override public void readExternal(java.io.ObjectInput in)
    throws java.io.IOException {
    READER$.read(this, SpecificData.getDecoder(in));
  }

}
