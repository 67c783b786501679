/*
 * Holds one collected measurement event as a concurrent map from snake_case keys to values, and
 * turns it into two export forms: a JSON string and an Avro event. Collectors fill the map through
 * the put methods and setEventType. Every two-argument put and every setEventType call stamps a
 * fresh uid and timestamp, so the last such write decides the event's identity. On export,
 * toJsonString sends each key through the fieldMappings table into top-level fields or nested
 * bundles. toAvroEvent reads keys by name through the typed getters and the enum-mapping
 * properties and builds typed sub-records for the event type. Location helpers rebuild platform
 * Location objects from the stored fixes and pick the better one.
 */
package com.bralatro.mcc.api.types

import android.content.Context
import android.location.Location
import android.os.Build
import com.bralatro.datacollectorlib.model.CellInfo
import com.bralatro.datacollectorlib.model.WifiScanInfo
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.extensionfunctions.asSha256Hash
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.avroevent.AvroEvent
import com.bralatro.mcc.avroevent.BatteryStatusEnum
import com.bralatro.mcc.avroevent.CallStateEnum
import com.bralatro.mcc.avroevent.CellNeighbourRecord
import com.bralatro.mcc.avroevent.DuplexModeEnum
import com.bralatro.mcc.avroevent.EventAutoRecord
import com.bralatro.mcc.avroevent.EventAutoTypeEnum
import com.bralatro.mcc.avroevent.EventCallRecord
import com.bralatro.mcc.avroevent.EventCallTypeEnum
import com.bralatro.mcc.avroevent.EventDataExperienceTestRecord
import com.bralatro.mcc.avroevent.EventHttppageloadRecord
import com.bralatro.mcc.avroevent.EventNetworkChangeRecord
import com.bralatro.mcc.avroevent.EventNetworkChangeTypeEnum
import com.bralatro.mcc.avroevent.EventSpeedtestErrorCodeEnum
import com.bralatro.mcc.avroevent.EventSpeedtestPointRecord
import com.bralatro.mcc.avroevent.EventSpeedtestRecord
import com.bralatro.mcc.avroevent.EventTypeEnum
import com.bralatro.mcc.avroevent.EventVideoStreamSessionCloseReasonEnum
import com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaStreamTypeEnum
import com.bralatro.mcc.avroevent.EventVideoStreamSessionMediaTypeEnum
import com.bralatro.mcc.avroevent.EventVideoStreamSessionRecord
import com.bralatro.mcc.avroevent.EventVideoStreamSessionSequencePositionEnum
import com.bralatro.mcc.avroevent.EventVideostreamtestPointRecord
import com.bralatro.mcc.avroevent.EventVideostreamtestRecord
import com.bralatro.mcc.avroevent.EventVideostreamtestTestRecord
import com.bralatro.mcc.avroevent.HttpErrorCodeEnum
import com.bralatro.mcc.avroevent.LocationActivityEnum
import com.bralatro.mcc.avroevent.MobileDataNrStateEnum
import com.bralatro.mcc.avroevent.MobileDataStateEnum
import com.bralatro.mcc.avroevent.MobileDataTechnologyEnum
import com.bralatro.mcc.avroevent.PermissionEnum
import com.bralatro.mcc.avroevent.ServiceStateEnum
import com.bralatro.mcc.avroevent.ServingCellTechnologyEnum
import com.bralatro.mcc.avroevent.WifiHotspotRecord
import com.bralatro.mcc.avroevent.WifiSecurityEnum
import com.bralatro.mcc.avroevent.WifiStateEnum
import com.bralatro.timesyncapi.TimeSync
import java.io.Serializable
import java.nio.ByteBuffer
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Key-value event record. Values are stored under string keys and read back by typed getters,
 * which fall back to a default when the stored value is missing or of another type. The class is
 * Serializable, so its map goes with it through Java serialization.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class DataCollection : Serializable {

    /**
     * Single store for every field of the event. ConcurrentHashMap rejects null keys and values,
     * which is why the put methods skip null input instead of storing it. Values keep whatever
     * runtime type was put: boxed numbers, Booleans, Strings, org.json objects, a PermissionsList
     * or the raw scan lists.
     */
    private val mData: ConcurrentHashMap<String, Any?> = ConcurrentHashMap()

    /**
     * A new collection starts with a uid and timestamp set and no other keys.
     */
    constructor() {
        generateUid()
    }

    /**
     * Copy constructor: builds a new collection from src's keys without generating a uid, so the
     * copy keeps src's uid, time_stamp and related keys. A null src gives an empty map with no uid
     * at all. Only the value types tested below are copied. A key holding any other type is left
     * out of the copy, for example a Short from putShort, or an ArrayList stored under a key other
     * than the two scan keys.
     */
    constructor(src: DataCollection?) {
        if (src != null) {
            var o: Any?
            for (key in src.keySet()) {
                // Keys are read one at a time from a weakly consistent concurrent view, so a
                // writer running at the same time may change src between keys and the copy is not
                // one snapshot.
                o = src[key]
                // Strings are immutable, so the same reference is stored.
                if (o is String) {
                    //Existing object ref good immutable
                    mData[key] = o
                } else if (o is Int) {
                    // Each number keeps its own numeric type. Typed getters and the Int-matched
                    // video enum properties therefore behave the same on the copy as on src.
                    o = o as Number?
                    //Primitive types create new object
                    o = o!!.toInt()
                    mData[key] = o
                } else if (o is Boolean) {
                    // Booleans are stored as they are.
                    mData[key] = o
                } else if (o is Long) {
                    //Primitive types create new object
                    o = o as Number?
                    o = o!!.toLong()
                    mData[key] = o
                } else if (o is Double) {
                    //Primitive types create new object
                    o = o as Number?
                    o = o!!.toDouble()
                    mData[key] = o
                } else if (o is Float) {
                    //Primitive types create new object
                    o = o as Number?
                    o = o!!.toFloat()
                    mData[key] = o
                } else if (o is JSONObject) {
                    //Clone JSON using toString()
                    try {
                        // JSON values are deep-copied by round-tripping through their text, so
                        // later edits to the copy's point arrays do not reach src. If parsing
                        // fails, the exception is swallowed and the key is missing from the copy.
                        o = JSONObject(o.toString())
                        mData[key] = o
                    } catch (jsonException: Exception) {
                    }
                } else if (o is JSONArray) {
                    //Clone JSONArray using toString()
                    try {
                        // Same text round-trip for arrays, such as the speedtest and video point
                        // lists; a parse failure drops the key silently.
                        o = JSONArray(o.toString())
                        mData[key] = o
                    } catch (jsonException: Exception) {
                    }
                } else if (o is PermissionsList) {
                    // The PermissionsList reference itself is stored, so both collections share
                    // one list and a change to it shows in both.
                    mData[key] = o
                } else if (key == "wifi_hotspots" && o is ArrayList<*>) {
                    // Scan lists are accepted only under these two keys. The same list instance is
                    // stored, so src and the copy share it.
                    mData[key] = o as Any
                } else if (key == "cell_neighbours" && o is ArrayList<*>) {
                    // The neighbour list is shared the same way; an ArrayList under any other key
                    // is not copied.
                    mData[key] = o as Any
                }
            }
        }
    }

    /**
     * Stamps the event with the current time and a new uid, overwriting time_stamp,
     * time_stamp_string, time_stamp_zone and uid. The previous uid is lost. Another event that
     * stored it through setAssociatedUid will no longer match this one.
     */
    fun generateUid() {
        val uid = UUID.randomUUID()
        // The one timestamp value feeds the stored time, its string form, the uid bytes and the
        // zone offset, so all four agree.
        val timestamp = TimeSync.currentTimeMillis()
        mData.put("time_stamp", timestamp)
        mData.put("time_stamp_string", BralatroTools.utcToSafeTimestamp(timestamp))

        // The operator id is read from the service settings at each call and becomes part of the
        // uid bytes.
        val operatorId: Int = MccServiceSettings.appOperator

        // The buffer is 32 bytes, but only 28 are written: 8 for the timestamp, 4 for the operator
        // id and 16 for the random UUID. The last 4 bytes stay zero. ByteBuffer writes big-endian
        // by default, so the timestamp's high byte comes first.
        val buf = ByteBuffer.wrap(ByteArray(32))
        buf.putLong(timestamp)
        buf.putInt(operatorId)
        buf.putLong(uid.mostSignificantBits)
        buf.putLong(uid.leastSignificantBits)
        val array: ByteArray = buf.array()
        // The whole backing array, including the trailing zero bytes, is encoded into the text
        // uid.
        val uidString: String = BralatroTools.bytesToBase64(array)

        val tz = TimeZone.getDefault()
        // getOffset at this instant gives the zone's offset in milliseconds with daylight saving
        // included; a zone at UTC+2 gives 7200000.
        val offset: Int = tz.getOffset(timestamp)
        mData.put("time_stamp_zone", offset)
        mData.put("uid", uidString)
    }

    fun containsKey(key: String): Boolean {
        return mData.containsKey(key)
    }

    /**
     * Raw access: returns the stored object with its runtime type, or null when the key is absent.
     */
    operator fun get(key: String): Any? {
        return mData[key]
    }

    /**
     * Empty string when no uid is stored, which happens for a collection built by the copy
     * constructor from null.
     */
    val uid: String
        get() = getString("uid", "") ?: ""

    /**
     * -1 when time_stamp is absent; any stored Number converts to Long.
     */
    val timestamp: Long?
        get() = getLong("time_stamp", -1)

    /**
     * Non-String values come back through toString, so a stored Int 42 reads as "42" and a
     * JSONArray as its JSON text. The default applies only when the key is absent.
     */
    fun getString(key: String?, defaultValue: String? = null): String? {
        val o = mData[key]
        return if (o != null) {
            if (o is String) o else o.toString()
        } else defaultValue
    }

    /**
     * Any Number converts with toInt, which truncates or wraps. A stored Double 3.9 reads as 3,
     * and a Long 3000000000 reads as -1294967296. A String such as "42" is not parsed and gives
     * the default, which is 0 unless null is passed.
     */
    fun getInt(key: String, defaultValue: Int? = 0): Int? {
        val o = mData[key]
        return if (o != "null" && o is Number) {
            o.toInt()
        } else defaultValue
    }

    /**
     * Same rule as getInt with a Long result; a stored Double 12.7 reads as 12 and a String gives
     * the default.
     */
    fun getLong(key: String, defaultValue: Long? = 0): Long? {
        val o = mData[key]
        return if (o != "null" && o is Number) {
            o.toLong()
        } else defaultValue
    }

    /**
     * No default value exists, so callers must pass one; a stored Int 5 reads as 5.0.
     */
    fun getDouble(key: String, defaultValue: Double?): Double? {
        val o = mData[key]
        return if (o != "null" && o is Number) {
            o.toDouble()
        } else defaultValue
    }

    /**
     * The location rebuilders call this with Float.MAX_VALUE as a missing marker; a stored Double
     * narrows to Float precision.
     */
    fun getFloat(key: String, defaultValue: Float?): Float? {
        val o = mData[key]
        return if (o != "null" && o is Number) {
            o.toFloat()
        } else defaultValue
    }

    /**
     * Only a real Boolean counts. The String "true" or an Int 1 gives the default, which is false
     * unless null is passed.
     */
    fun getBoolean(key: String, defaultValue: Boolean? = false): Boolean? {
        val o = mData[key]
        return if (o != "null" && o is Boolean) {
            o
        } else defaultValue
    }

    /**
     * The two-argument puts always regenerate the uid and timestamp. Use the three-argument forms
     * with false to add fields without changing the event's identity.
     */
    fun putString(key: String, string: String?) {
        putString(key, string, true)
    }

    fun putInt(key: String, i: Int) {
        putInt(key, i, true)
    }

    fun putLong(key: String, l: Long) {
        putLong(key, l, true)
    }

    fun putDouble(key: String, d: Double) {
        putDouble(key, d, true)
    }

    fun putShort(k: String, s: Short) {
        putShort(k, s, true)
    }

    fun putBoolean(key: String, b: Boolean) {
        putBoolean(key, b, true)
    }

    fun putObject(key: String, o: Any) {
        putObject(key, o, true)
    }

    /**
     * Stores a Short. The numeric getters read it as a Number, but the copy constructor does not
     * copy Short values.
     */
    fun putShort(k: String?, s: Short, regenerateUid: Boolean) {
        if (k != null) {
            // A null key is ignored without regenerating the uid.
            mData[k] = s
            if (regenerateUid) generateUid()
        }
    }

    /**
     * A null key or null string is ignored, since the map cannot hold null. No uid is regenerated
     * in that case either.
     */
    fun putString(k: String?, s: String?, regenerateUid: Boolean) {
        if (k != null && s != null) {
            mData[k] = s
            if (regenerateUid) generateUid()
        }
    }

    /**
     * Stored as a boxed Int. The video session enum properties match Int values only, so their
     * keys must be written through this method or as Int objects.
     */
    fun putInt(k: String?, i: Int, regenerateUid: Boolean) {
        if (k != null) {
            mData[k] = i
            if (regenerateUid) generateUid()
        }
    }

    /**
     * l must be non-null: the !! below throws NullPointerException before anything is stored.
     */
    fun putLong(k: String?, l: Long?, regenerateUid: Boolean) {
        if (k != null) {
            mData[k] = java.lang.Long.valueOf(l!!)
            if (regenerateUid) generateUid()
        }
    }

    /**
     * Stored as a boxed Double. toJsonString later rejects NaN or infinite values when it puts
     * them into JSON.
     */
    fun putDouble(k: String?, d: Double, regenerateUid: Boolean) {
        if (k != null) {
            mData[k] = java.lang.Double.valueOf(d)
            if (regenerateUid) generateUid()
        }
    }

    /**
     * Booleans are read back only through getBoolean or the direct casts in the sub-record
     * builders.
     */
    fun putBoolean(k: String?, b: Boolean, regenerateUid: Boolean) {
        if (k != null) {
            mData[k] = java.lang.Boolean.valueOf(b)
            if (regenerateUid) generateUid()
        }
    }

    /**
     * Stores the object reference itself. Later changes to a mutable object, such as a JSONArray
     * of points, are seen by this collection too. A null key or object is ignored.
     */
    fun putObject(k: String?, o: Any?, regenerateUid: Boolean) {
        if (k != null && o != null) {
            mData[k] = o
            if (regenerateUid) generateUid()
        }
    }

    /**
     * Returns the live key view of the concurrent map. It reflects later puts, and iterating it
     * does not throw when the map changes at the same time.
     */
    fun keySet(): Set<String> {
        return mData.keys
    }

    /**
     * Links this event to another event's uid without regenerating this one. The uid always goes
     * into linked_event_uid, which toAutoEvent reads. It also goes into at most one typed key,
     * which toJsonString exports under event_call or event_auto: call_linked_uid when a call_type
     * is set, otherwise auto_linked_uid when an auto_event_type is set.
     */
    fun setAssociatedUid(uid: String) {
        mData["linked_event_uid"] = uid
        val callType = mData["call_type"]
        val autoEventType = mData["auto_event_type"]
        // Call type takes precedence, so an event holding both keys gets only call_linked_uid.
        if (callType != null && callType != "null") {
            mData["call_linked_uid"] = uid
        } else if (autoEventType != null && autoEventType != "null") {
            mData["auto_linked_uid"] = uid
        }
    }

    // Stores the event type and subtype, and maps them to the typed keys used when exporting the event
    fun setEventType(eventTypeId: Int, eventSubtypeId: Int) {
        // eventTypeNames and EVENT_SUBTYPES are indexed directly, so an id outside their bounds
        // throws ArrayIndexOutOfBoundsException before any key is written. The names written here
        // are defaults that the branches below may overwrite.
        mData["event_type"] = eventTypeNames[eventTypeId]
        mData["event_type_id"] = eventTypeId
        mData["event_subtype"] = EVENT_SUBTYPES[eventSubtypeId]
        mData["event_subtype_id"] = eventSubtypeId
        // Each branch sets the event_type that export reads, plus the typed key for that event's
        // sub-record. Example: setEventType(2, 12) first writes event_type "alert_end" and subtype
        // "call". The type 2 branch then replaces event_type with "auto", and its subtype 12 case
        // replaces it again with "call" and adds call_type "call_end_success". Ids without a case
        // keep the table name; setEventType(5, 11) leaves event_type "manual_report".
        when (eventTypeId) {
            // Type 1 covers starts. Subtypes 2, 3, 4 and 8 become auto events with a _START
            // auto_event_type. Subtypes 12 and 28 become call events instead.
            1 -> {
                mData["event_type"] = "auto"
                when (eventSubtypeId) {
                    2 -> mData["auto_event_type"] = "NO_DATA_START"
                    3 -> mData["auto_event_type"] = "NO_SERVICE_START"
                    4 -> mData["auto_event_type"] = "EMERGENCY_SERVICE_START"
                    8 -> mData["auto_event_type"] = "ROAMING_START"
                    // The call case overrides the "auto" just written, so the event is exported as
                    // a call with no auto_event_type.
                    12 -> {
                        mData["event_type"] = "call"
                        mData["call_type"] = "call_start"
                    }
                    28 -> {
                        mData["event_type"] = "call"
                        mData["call_type"] = "ringing_call_start"
                    }
                }
            }
            // Type 2 mirrors type 1 for ends and also carries the call outcomes: subtype 19 is
            // setup failure, 12 success, 13 problem and 1 dropped.
            2 -> {
                mData["event_type"] = "auto"
                when (eventSubtypeId) {
                    8 -> mData["auto_event_type"] = "ROAMING_END"
                    19 -> {
                        mData["event_type"] = "call"
                        mData["call_type"] = "call_setup_fail"
                    }
                    28 -> {
                        mData["event_type"] = "call"
                        mData["call_type"] = "ringing_call_end_success"
                    }
                    12 -> {
                        mData["event_type"] = "call"
                        mData["call_type"] = "call_end_success"
                    }
                    13 -> {
                        mData["event_type"] = "call"
                        mData["call_type"] = "call_end_problem"
                    }
                    1 -> {
                        mData["event_type"] = "call"
                        mData["call_type"] = "call_end_dropped"
                    }
                    2 -> mData["auto_event_type"] = "NO_DATA_END"
                    3 -> mData["auto_event_type"] = "NO_SERVICE_END"
                    4 -> mData["auto_event_type"] = "EMERGENCY_SERVICE_END"
                }
            }
            // Marked events keep the subtype in marked_event_type; subtype 19 maps to
            // CALL_SETUP_FAIL.
            3 -> {
                mData["event_type"] = "marked"
                when (eventSubtypeId) {
                    1 -> mData["marked_event_type"] = "DROPPED_CALL"
                    2 -> mData["marked_event_type"] = "NO_DATA"
                    3 -> mData["marked_event_type"] = "NO_SERVICE"
                    19 -> mData["marked_event_type"] = "CALL_SETUP_FAIL"
                    5 -> mData["marked_event_type"] = "BAD_QUALITY"
                    6 -> mData["marked_event_type"] = "SLOW_DATA"
                    7 -> mData["marked_event_type"] = "USER_SPECIFIED"
                }
            }
            // Type 5 writes no event_type of its own. Only subtypes 10, 16, 17 and 18 replace the
            // table's "manual_report".
            5 -> {
                when (eventSubtypeId) {
                    10 -> {
                        mData["event_type"] = "speedtest"
                        mData["speedtest_event_type"] = "SPEEDTEST"
                    }
                    16 -> {
                        mData["event_type"] = "speedtestag"
                        mData["speedtestag_event_type"] = "SPEEDTESTAG"
                    }
                    17 -> {
                        mData["event_type"] = "wifi"
                        mData["wifi_type"] = "CONNECTED"
                    }
                    18 -> mData["event_type"] = "httppageload"
                }
            }
            // Network change events always get event_type "network_change"; only subtypes 21 to 24
            // also set network_change_type, which toNetworkChangeEvent needs.
            9 -> {
                mData["event_type"] = "network_change"
                when (eventSubtypeId) {
                    21 -> mData["network_change_type"] = "mnc_change"
                    22 -> mData["network_change_type"] = "first_roaming_internet"
                    23 -> mData["network_change_type"] = "cell_change"
                    24 -> mData["network_change_type"] = "signal_change"
                }
            }
            // These types set only event_type; no typed subtype key is written.
            12 -> mData["event_type"] = "emailtest"
            14 -> mData["event_type"] = "videostreamtest"
            16 -> mData["event_type"] = "youtubetest"
            17 -> mData["event_type"] = "videostreamtestv2"
            20 -> mData["event_type"] = "dataexperiencetest"
            21 -> mData["event_type"] = "videostreamingsession"
        }
        // Called last, so the uid and timestamp reflect the moment the type was set and replace
        // those from earlier puts.
        generateUid()
    }

    @Synchronized
    fun toJsonString(): String {
        // Compact form with no indentation.
        return toJsonString(false)
    }

    @Synchronized
    fun toJsonString(addNewlines: Boolean): String {
        // Builds a JSON object from the map. Each key is looked up in fieldMappings, and unmapped
        // keys are dropped. A row with bundle "null" writes the value at top level; any other
        // bundle writes it inside a nested object of that name. Example: cell_location_gsm_cid
        // holding 1234 becomes {"serving_cell":{"cid":1234}}, and time_stamp becomes top-level
        // utc_timestamp. The puts are not synchronized, so a put can land during an export.
        val jsonData = JSONObject()

        // The cast only changes the element type for the loop. This is still the live key view, so
        // a key added during export may or may not be visited.
        val key_set: MutableSet<String?> = mData.keys as MutableSet<String?>
        for (key in key_set) {
            val value: Any? = mData[key]
            var field = "null"
            var bundle = "null"
            // Linear scan. The first row whose internal key matches wins, so the row order in
            // fieldMappings decides the output for a key.
            for (i in fieldMappings.indices) {
                if (fieldMappings[i][0] == key) {
                    field = fieldMappings[i][1]
                    bundle = fieldMappings[i][2]
                    break
                }
            }
            try {
                // Values equal to the text "null" and keys without a mapping are skipped.
                if (value == "null" || field == "null") continue
                if (bundle == "null") {
                    // These three keys hold structured data that must be converted before it can
                    // go into JSON.
                    when (key) {
                        "wifi_hotspots" -> {
                            // The array is rebuilt from the stored scan list rather than from
                            // value. A null result leaves the field out, because org.json's put
                            // removes a key when given null.
                            jsonData.put(field, wifiHotspotsJson)
                            continue
                        }
                        "cell_neighbours" -> {
                            // Same conversion for neighbour cells. A null result, from no list or
                            // a failed conversion, leaves the field out.
                            jsonData.put(field, getCellNeighboursJson())
                            continue
                        }
                        "browser_test_results" -> {
                            // Browser results may be stored as JSON text or as an already parsed
                            // array; any other type is skipped. Malformed text throws, and the
                            // catch below logs it.
                            if (value is String) {
                                val jsonArray = JSONArray(value)
                                jsonData.put(field, jsonArray)
                            } else if (value is JSONArray) {
                                jsonData.put(field, value)
                            }
                            continue
                        }
                    }
                    // Empty strings and empty permission lists are left out rather than exported
                    // as empty values.
                    if (value is String) {
                        if (value.length > 0) {
                            jsonData.put(field, value)
                        }
                    } else if (value is PermissionsList) {
                        if (value.size > 0) {
                            val jsonArray: JSONArray = value.toJsonArray()
                            jsonData.put(field, jsonArray)
                        }
                    } else {
                        // Numbers and Booleans go in as they are. org.json rejects NaN or infinite
                        // doubles, and the catch then logs the key.
                        jsonData.put(field, value)
                    }
                    continue
                }

                var json: JSONObject
                // All keys sharing a bundle name collect into one nested object, so serving_cell
                // gathers cid, lac, signal and the rest.
                if (jsonData.has(bundle)) {
                    json = jsonData.getJSONObject(bundle)
                } else {
                    json = JSONObject()
                    jsonData.put(bundle, json)
                }
                when (key) {
                    "data_download_points", "data_upload_points", "video_test_download_points", "video_test_tests" -> {
                        if (value is JSONArray) {
                            json.put(field, value)
                        }
                    }
                    else -> if (value is String) {
                        if (value.length > 0) {
                            json.put(field, value)
                        }
                    } else {
                        json.put(field, value)
                    }
                }
            } catch (e: Exception) {
                // A failure on one key is logged and that key is omitted; the rest of the export
                // continues.
                BralatroTools.logException(
                    DataCollection::class.java.name, e
                )
            }
        }
        var json: String
        if (addNewlines) {
            json = try {
                // toString(4) indents by four spaces; if it throws, the compact form is returned
                // instead.
                jsonData.toString(4)
            } catch (e: Exception) {
                jsonData.toString()
            }
        } else {
            json = jsonData.toString()
        }
        return json
    }

    //Converts the internal data collection data to an avro event object
    @Synchronized
    fun toAvroEvent(context: Context): AvroEvent {
        BralatroTools.log(
            DataCollection::class.java.name,
            "Converting data collection to an Avro event"
        )
        // The event is returned even when population fails. The whole body runs in one try, so an
        // exception stops at the failing setter and is logged, and every later field keeps its
        // Avro default.
        val avroEvent: AvroEvent = AvroEvent()
        try {
            avroEvent.setUid(uid)
            avroEvent.setUtcTimestamp(timestamp)
            avroEvent.setOperatorId(MccServiceSettings.appOperator)
            avroEvent.setAppType(MccServiceSettings.getAppType())
            // eventType maps the stored event_type text to an enum, and the sub-record chosen next
            // depends on that enum's name. Only these five types get a type-specific record here.
            // The auto, network change and call sub-records are set near the end for every event,
            // and their builders return null when they do not apply.
            avroEvent.setEventType(eventType)
            when (avroEvent.getEventType().name) {
                "VIDEOSTREAMSESSION" -> avroEvent.setEventVideostreamsession(
                    toVideoStreamSessionEvent()
                )
                "VIDEOSTREAMTEST" -> avroEvent.setEventVideostreamtest(toVideoStreamTestEvent())
                "HTTPPAGELOAD" -> avroEvent.setEventHttppageload(
                    httpPageLoadRecords
                )
                "DATAEXPERIENCETEST" -> avroEvent.setEventDataexperiencetest(
                    toDataExperienceTestRecord()
                )
                "SPEEDTEST" -> avroEvent.setEventSpeedtest(toSpeedtestEvent())
            }
            // device_id and subscriber_id are sent as numbers when they parse as Long.
            // toLongOrNull gives null for non-digit text, empty text or values too large for a
            // Long.
            val imei = getString("device_id")
            avroEvent.setImei(imei?.toLongOrNull())
            // The IMEI SV comes from the context rather than the map and is kept only if it parses
            // as an Int.
            val imeiSv: String? = BralatroTools.getImeiSv(context)
            avroEvent.setImeiSv(imeiSv?.toIntOrNull())
            val imsi = getString("subscriber_id")
            avroEvent.setImsi(imsi?.toLongOrNull())
            avroEvent.setMsisdn(getString("msisdn"))
            avroEvent.setPlatform(getString("app_platform"))
            avroEvent.setOsVersion(getString("os_version"))
            // Kernel version and build number come from the running system at export time, not at
            // collection time.
            avroEvent.setKernelVersion(System.getProperty("os.version"))
            avroEvent.setBuildNumber(Build.DISPLAY)
            avroEvent.setAppVersion(getString("app_version"))
            var hosting_app_version: String = BralatroTools.getHostingAppVersionName(context)
            // A blank hosting app version is not set, so the Avro field keeps its default.
            if (!hosting_app_version.isBlank()) {
                avroEvent.setHostingAppVersion(hosting_app_version)
            }
            avroEvent.setHostingAppId(context.applicationContext.packageName)
            avroEvent.setHandsetModel(getString("build_model"))
            avroEvent.setHandsetManufacturer(getString("build_manufacturer"))
            avroEvent.setSimMcc(getInt("sim_mcc", null))
            avroEvent.setSimMnc(getInt("sim_mnc", null))
            avroEvent.setSimSerial(getString("sim_serial_number"))
            // Identifiers equal to "0" are not hashed or sent. Any other value is hashed with
            // SHA-256; a missing key yields null through the ?. call.
            if (getString("subscriber_id") != "0") {
                avroEvent.setSubscriberId(
                    getString("subscriber_id")?.asSha256Hash(true)
                )
            }
            if (getString("device_id") != "0") {
                avroEvent.setDeviceId(
                    getString("device_id")?.asSha256Hash(true)
                )
            }
            if (getString("sim_serial_number") != "0") {
                avroEvent.setSimId(
                    getString("sim_serial_number")?.asSha256Hash(true)
                )
            }
            avroEvent.setInstallationId(MccServiceSettings.getUniqueInstallationId(context))
            avroEvent.setPermissions(getPermissionEnums())
            // Passing null as the default makes absent fields null in the event instead of false
            // or 0.
            avroEvent.setIsDualSim(getBoolean("is_dual_sim", null))
            avroEvent.setSimSlot(getInt("collection_sim_slot", null))
            avroEvent.setIsVoiceSim(getBoolean("is_voice_sim", null))
            avroEvent.setIsDataSim(getBoolean("is_data_sim", null))
            avroEvent.setIsUsingCarrierAggregation(
                getBoolean(
                    "is_using_carrier_aggregation",
                    null
                )
            )
            avroEvent.setProfileId(getInt("profile_id", null))
            avroEvent.setPrimaryDns(getString("primary_dns"))
            avroEvent.setSecondaryDns(getString("secondary_dns"))
            // The time zone offset is computed for the current time, not for the event's
            // time_stamp. It can differ from time_stamp_zone when a daylight saving change falls
            // between the two.
            val tz = TimeZone.getDefault()
            val offset: Int = tz.getOffset(TimeSync.currentTimeMillis())
            avroEvent.setTimeZone(offset)
            avroEvent.setCallState(callState)
            avroEvent.setServiceState(serviceState)
            avroEvent.setDuplexMode(duplexMode)
            avroEvent.setBatteryStatus(batteryStatus)
            avroEvent.setBatteryLevel(getInt("battery_level", null))
            // Sensor readings are always sent as null.
            avroEvent.setSensorLight(null)
            avroEvent.setSensorProximity(null)
            // Neighbour cells become an empty list, not null, when none were stored or the
            // conversion failed.
            avroEvent.setCellNeighbours(getCellNeighbourRecords())
            avroEvent.setMobileDataState(mobileDataState)
            avroEvent.setMobileDataTechnology(mobileDataTechnology)
            avroEvent.setMobileDataApn(getString("mobile_data_apn", null))
            avroEvent.setMobileDataUpBwKbps(getInt("mobile_data_up_bw_kbps", null))
            avroEvent.setMobileDataDownBwKbps(getInt("mobile_data_down_bw_kbps", null))
            avroEvent.setMobileDataNrState(nrState)
            avroEvent.setWifiUpBwKbps(getInt("wifi_up_bw_kbps", null))
            avroEvent.setWifiDownBwKbps(getInt("wifi_down_bw_kbps", null))
            avroEvent.setWifiTxMbps(getInt("wifi_tx_mbps", null))
            avroEvent.setWifiRxMbps(getInt("wifi_rx_mbps", null))
            // The location_activity text goes through the companion's getLocationActivity; unknown
            // text gives null.
            avroEvent.setLocationActivity(
                getLocationActivity(
                    getString(
                        "location_activity",
                        null
                    )
                )
            )
            avroEvent.setLocationPassive(getBoolean("location_passive", null))
            avroEvent.setGpsLocationEnabled(getBoolean("gps_hardware_enabled", null))
            avroEvent.setGpsLocationUtcTimestamp(getLong("gps_location_fix_time", null))
            avroEvent.setGpsLocationLatitude(getDouble("gps_location_lat", null))
            avroEvent.setGpsLocationLongitude(getDouble("gps_location_lon", null))
            avroEvent.setGpsLocationAltitude(getInt("gps_location_alt", null))
            avroEvent.setGpsLocationBearing(getInt("gps_location_bearing", null))
            avroEvent.setGpsLocationSpeed(getInt("gps_location_speed", null))
            avroEvent.setGpsLocationAccuracy(getInt("gps_location_accuracy", null))
            avroEvent.setGpsLocationVerticalAccuracy(
                getInt(
                    "gps_location_vertical_accuracy",
                    null
                )
            )
            avroEvent.setNetworkLocationEnabled(getBoolean("network_location_enabled", null))
            avroEvent.setNetworkLocationUtcTimestamp(getLong("network_location_fix_time", null))
            avroEvent.setNetworkLocationLatitude(getDouble("network_location_lat", null))
            avroEvent.setNetworkLocationLongitude(getDouble("network_location_lon", null))
            avroEvent.setNetworkLocationAccuracy(getInt("network_location_accuracy", null))
            avroEvent.setFusedLocationUtcTimestamp(getLong("fused_location_fix_time", null))
            avroEvent.setFusedLocationLatitude(getDouble("fused_location_lat", null))
            avroEvent.setFusedLocationLongitude(getDouble("fused_location_lon", null))
            avroEvent.setFusedLocationAltitude(getInt("fused_location_alt", null))
            avroEvent.setFusedLocationBearing(getInt("fused_location_bearing", null))
            avroEvent.setFusedLocationSpeed(getInt("fused_location_speed", null))
            avroEvent.setFusedLocationAccuracy(getInt("fused_location_accuracy", null))
            avroEvent.setFusedLocationVerticalAccuracy(
                getInt(
                    "fused_location_vertical_accuracy",
                    null
                )
            )
            avroEvent.setOperatorName(getString("network_operator_name", null))
            avroEvent.setServingCellTechnology(servingCellTechnology)
            // Serving-cell fields read the raw cell keys with null defaults. getInt truncates any
            // Long stored under these keys.
            avroEvent.setServingCellArfcn(getInt("cell_location_gsm_arfcn", null))
            avroEvent.setServingCellSignal(getInt("signal_strength", null))
            avroEvent.setServingCellEcno(getInt("signal_gsm_ecno", null))
            avroEvent.setServingCellSnr(getInt("signal_lte_rssnr", null))
            avroEvent.setServingCellTa(getInt("signal_timing_advance", null))
            avroEvent.setServingCellRsrq(getInt("signal_lte_rsrq", null))
            avroEvent.setServingCellRxqual(getInt("signal_gsm_bit_error_rate", null))
            avroEvent.setServingCellCqi(getInt("signal_lte_cqi", null))
            avroEvent.setServingCellPsc(getInt("cell_location_gsm_psc", null))
            avroEvent.setServingCellRnc(getInt("cell_location_gsm_rnc", null))
            avroEvent.setServingCellTac(getInt("cell_location_gsm_tac", null))
            avroEvent.setServingCellBsic(getInt("cell_location_gsm_bsic", null))
            // The CID is exported twice: the Int field only when the stored value fits, the long
            // field always. Example: 268435455 fills both, while 3000000000 leaves the Int field
            // null, so getInt's wrapped negative value is never sent.
            val servingCellCid: Long? = getLong("cell_location_gsm_cid", null)
            avroEvent.setServingCellCid(
                if (servingCellCid != null && servingCellCid <= Int.MAX_VALUE.toLong()) getInt(
                    "cell_location_gsm_cid",
                    null
                ) else null
            )
            avroEvent.setServingCellLongCid(getLong("cell_location_gsm_cid", null))
            avroEvent.setServingCellPci(getInt("cell_location_gsm_pci", null))
            avroEvent.setServingCellLac(getInt("cell_location_gsm_lac", null))
            avroEvent.setServingCellMcc(getInt("cell_location_gsm_mcc", null))
            avroEvent.setServingCellMnc(getInt("cell_location_gsm_mnc", null))
            avroEvent.setServingCellBandwidth(getInt("cell_identity_bandwidth", null))
            // wifiState throws ClassCastException when wifi_state holds a non-String, and the
            // catch then ends population at this field.
            avroEvent.setWifiState(wifiState)
            // Null when no scan list is stored, as opposed to the empty list used for neighbour
            // cells.
            avroEvent.setWifiHotspots(getWifiHotspots())
            avroEvent.setIsRoaming(getBoolean("is_roaming", null))
            avroEvent.setIsVpnEnabled(getBoolean("is_vpn_enabled", null))
            avroEvent.setLanguage(getString("device_language", null))
            avroEvent.setLocale(getString("device_locale", null))
            avroEvent.setIsScreenOn(getBoolean("screen_on", null))
            avroEvent.setIsWifiCallingActive(getBoolean("is_wifi_calling_active", null))
            // Each builder checks whether its sub-record applies and returns null otherwise, so
            // these three lines run for every event type.
            avroEvent.setEventAuto(toAutoEvent())
            avroEvent.setEventNetworkChange(toNetworkChangeEvent())
            avroEvent.setEventCall(toCallEvent())
        } catch (e: Exception) {
            BralatroTools.logError(DataCollection::class.java.name, e.toString())
        }
        return avroEvent
    }

    //Returns the GPS location object associated with the current data collection
    fun getGpsLocation(): Location? {
        var location: Location?
        synchronized(this) {
            // The MAX_VALUE defaults mark a missing value, because the getters return the default
            // for absent keys. Time, accuracy, latitude and longitude are all required; if any is
            // missing, no location is returned.
            val time: Long? = getLong("gps_location_fix_time", Long.MAX_VALUE)
            val accuracy: Float? = getFloat("gps_location_accuracy", Float.MAX_VALUE)
            val latitude: Double? = getDouble("gps_location_lat", Double.MAX_VALUE)
            val longitude: Double? = getDouble("gps_location_lon", Double.MAX_VALUE)
            if ((time == null || time != Long.MAX_VALUE) && accuracy != Float.MAX_VALUE && latitude != Double.MAX_VALUE && longitude != Double.MAX_VALUE) {
                // Speed, altitude and bearing are optional and set only when stored, so the
                // Location reports hasSpeed, hasAltitude and hasBearing only for values that
                // exist.
                val speed: Float? = getFloat("gps_location_speed", Float.MAX_VALUE)
                val altitude: Double? = getDouble("gps_location_alt", Double.MAX_VALUE)
                val bearing: Float? = getFloat("gps_location_bearing", Float.MAX_VALUE)
                // The provider name "gps" lets callers tell this fix apart from the network one.
                location = Location("gps")
                // Location time is in milliseconds, taken as stored from gps_location_fix_time.
                location.setTime(time!!)
                location.setAccuracy(accuracy!!)
                location.setLatitude(latitude!!)
                location.setLongitude(longitude!!)
                if (speed != Float.MAX_VALUE) {
                    location.setSpeed(speed!!)
                }
                if (altitude != Double.MAX_VALUE) {
                    location.setAltitude(altitude!!)
                }
                if (bearing != Float.MAX_VALUE) {
                    location.setBearing(bearing!!)
                }
            } else {
                location = null
            }
        }
        return location
    }

    //Returns the network location object associated with the current data collection
    fun getNetworkLocation(): Location? {
        var location: Location?
        synchronized(this) {
            // Same missing-value rule as the GPS version. Network fixes carry no speed, altitude
            // or bearing here.
            val time: Long? = getLong("network_location_fix_time", Long.MAX_VALUE)
            val accuracy: Float? = getFloat("network_location_accuracy", Float.MAX_VALUE)
            val latitude: Double? = getDouble("network_location_lat", Double.MAX_VALUE)
            val longitude: Double? = getDouble("network_location_lon", Double.MAX_VALUE)
            if ((time == null || time != Long.MAX_VALUE) && accuracy != Float.MAX_VALUE && latitude != Double.MAX_VALUE && longitude != Double.MAX_VALUE) {
                // The provider name "network" marks the source for callers.
                location = Location("network")
                location.setTime(time!!)
                location.setAccuracy(accuracy!!)
                location.setLatitude(latitude!!)
                location.setLongitude(longitude!!)
            } else {
                location = null
            }
        }
        return location
    }

    //Returns the best available location from this data collection
    fun getBestLocation(): Location? {
        // Null when neither fix is usable, or when building them throws; the exception is logged.
        var bestLocation: Location? = null
        synchronized(this) {
            var gpsLocation: Location? = null
            var networkLocation: Location? = null
            try {
                gpsLocation = getGpsLocation()
                networkLocation = getNetworkLocation()
                val locationCompare: Int = compareLocations(gpsLocation, networkLocation)
                // A result of -1 matches neither case, so bestLocation stays null.
                when (locationCompare) {
                    0 -> bestLocation = gpsLocation
                    1 -> bestLocation = networkLocation
                }
            } catch (e: Exception) {
                BralatroTools.logException(DataCollection::class.java.name, e)
            }
        }
        return bestLocation
    }

    // Returns 0 to prefer the GPS location, 1 to prefer the network location, -1 if neither is usable
    fun compareLocations(gpsLoc: Location?, netLoc: Location?): Int {
        // The one-sided cases need no comparison: whichever fix exists wins.
        if (gpsLoc == null && netLoc == null) return -1
        if (gpsLoc == null && netLoc != null) return 1
        if (gpsLoc != null && netLoc == null) return 0
        // When both fixes are stamped 0 there is no usable time, so neither is chosen.
        if (gpsLoc!!.time == 0L && netLoc!!.time == 0L) return -1
        val timeDelta: Long = gpsLoc.time - netLoc!!.time
        // A fix without accuracy counts as maximally inaccurate in the tie-break below.
        val gpsAccuracy: Float = if (gpsLoc.hasAccuracy()) gpsLoc.accuracy else Float.MAX_VALUE
        val netAccuracy: Float = if (netLoc.hasAccuracy()) netLoc.accuracy else Float.MAX_VALUE
        // A GPS fix at least as new as the network fix always wins, whatever the accuracies.
        if (timeDelta >= 0L) return 0
        // An older GPS fix still wins when it is less than 300000 ms older and more accurate.
        // Example: GPS at 1000000 with accuracy 10 and network at 1200000 with accuracy 50 gives a
        // delta of -200000, so GPS wins. With the network fix at 1400000 the delta is -400000 and
        // the network fix wins.
        if (Math.abs(timeDelta) < 300000L && gpsAccuracy < netAccuracy) return 0
        return 1
    }

    /**
     * Converts the raw scan list to Avro hotspot records. Returns null when no list is stored, and
     * an empty list for an empty scan. The unchecked cast assumes every element is a WifiScanInfo;
     * any other element type fails with ClassCastException inside the loop.
     */
    fun getWifiHotspots(): ArrayList<WifiHotspotRecord>? {
        if (get("wifi_hotspots") == null) return null
        val wifiHotspotRecordList: ArrayList<WifiHotspotRecord> = ArrayList<WifiHotspotRecord>()
        val tempList: ArrayList<WifiScanInfo> =
            get("wifi_hotspots") as ArrayList<WifiScanInfo>
        for (scan: WifiScanInfo in tempList) {
            val wifiHotspotRecord: WifiHotspotRecord = WifiHotspotRecord()
            wifiHotspotRecord.setIsConnected(scan.isConnected())
            wifiHotspotRecord.setBssid(scan.getBssid())
            wifiHotspotRecord.setSsid(scan.getSsid())
            wifiHotspotRecord.setSignal(scan.getSignal())
            // Only open, wep and wpa map to an enum; any other security text leaves the record's
            // security unset.
            when (scan.getSecurity()) {
                "open" -> wifiHotspotRecord.setWifiSecurity(WifiSecurityEnum.OPEN)
                "wep" -> wifiHotspotRecord.setWifiSecurity(WifiSecurityEnum.WEP)
                "wpa" -> wifiHotspotRecord.setWifiSecurity(WifiSecurityEnum.WPA)
            }
            wifiHotspotRecord.setFrequencyBand(scan.getFrequencyBand())
            wifiHotspotRecordList.add(wifiHotspotRecord)
        }
        return wifiHotspotRecordList
    }

    /**
     * Converts the raw neighbour list to Avro records. Returns an empty list when none are stored
     * or when any element fails to convert, so one bad entry drops the whole list.
     */
    fun getCellNeighbourRecords(): List<CellNeighbourRecord> {
        try {
            if (get("cell_neighbours") == null) return emptyList()
            val cellNeighbourRecordList: ArrayList<CellNeighbourRecord> =
                ArrayList<CellNeighbourRecord>()
            val tempList: ArrayList<CellInfo> =
                get("cell_neighbours") as ArrayList<CellInfo>
            for (cellDataModel: CellInfo in tempList) {
                val cellNeighbourRecord: CellNeighbourRecord = CellNeighbourRecord()
                // Each field is copied only when the source has a value, so absent measurements
                // keep the record's default. The technology text maps through
                // parseServingCellTechnology.
                cellDataModel.getTechnology()?.let {
                    cellNeighbourRecord.setTechnology(
                        parseServingCellTechnology(it)
                    )
                }

                // The Int CID is set only when the value fits in an Int, while the long CID below
                // is always set. Example: 300000000 fills both; 4294967295 fills only the long
                // one.
                cellDataModel.getCid()?.let {
                    if (it.toLong() <= Int.MAX_VALUE) {
                        cellNeighbourRecord.setCid(it.toLong().toInt())
                    }
                }

                cellDataModel.getCid()?.let { cellNeighbourRecord.setLongCid(it.toLong()) }

                cellDataModel.getLac()?.let { cellNeighbourRecord.setLac(it.toInt()) }

                cellDataModel.getRnc()?.let { cellNeighbourRecord.setRnc(it.toInt()) }

                cellDataModel.getSignal()?.let { cellNeighbourRecord.setSignal(it.toInt()) }

                cellDataModel.getPsc()?.let { cellNeighbourRecord.setPsc(it.toInt()) }

                cellDataModel.getTac()?.let { cellNeighbourRecord.setTac(it.toInt()) }

                cellDataModel.getPci()?.let { cellNeighbourRecord.setPci(it.toInt()) }

                cellDataModel.getBsic()?.let { cellNeighbourRecord.setBsic(it.toInt()) }

                cellDataModel.getRsrq()?.let { cellNeighbourRecord.setRsrq(it.toInt()) }

                cellDataModel.getSnr()?.let { cellNeighbourRecord.setSnr(it.toInt()) }

                cellDataModel.getRxqual()?.let { cellNeighbourRecord.setRxqual(it.toInt()) }

                cellDataModel.getArfcn()?.let { cellNeighbourRecord.setArfcn(it.toInt()) }

                cellDataModel.getCqi()?.let { cellNeighbourRecord.setCqi(it.toInt()) }

                cellNeighbourRecordList.add(cellNeighbourRecord)
            }
            return cellNeighbourRecordList
        } catch (e: Exception) {
            return emptyList()
        }
    }

    /**
     * JSON form of the neighbour list, used by toJsonString. It returns null rather than an empty
     * array when nothing is stored or conversion fails. It also carries mcc, mnc, timing_advance
     * and bandwidth, which the Avro records do not. Technology is written as raw text without
     * mapping.
     */
    fun getCellNeighboursJson(): JSONArray? {
        try {
            if (get("cell_neighbours") == null) return null
            val cellNeighboursJson: JSONArray = JSONArray()
            val tempList: ArrayList<CellInfo> =
                get("cell_neighbours") as ArrayList<CellInfo>
            for (cellDataModel: CellInfo in tempList) {
                val cellNeighbourJson: JSONObject = JSONObject()
                cellDataModel.getTechnology()?.let { cellNeighbourJson.put("technology", it) }
                // cid is written as a Long so that values above Int.MAX_VALUE are not truncated.
                cellDataModel.getCid()?.let { cellNeighbourJson.put("cid", it.toLong()) }
                cellDataModel.getLac()?.let { cellNeighbourJson.put("lac", it.toInt()) }
                cellDataModel.getRnc()?.let { cellNeighbourJson.put("rnc", it.toInt()) }
                cellDataModel.getMcc()?.let { cellNeighbourJson.put("mcc", it.toInt()) }
                cellDataModel.getMnc()?.let { cellNeighbourJson.put("mnc", it.toInt()) }
                cellDataModel.getSignal()?.let { cellNeighbourJson.put("signal", it.toInt()) }
                cellDataModel.getPsc()?.let { cellNeighbourJson.put("psc", it.toInt()) }
                cellDataModel.getTac()?.let { cellNeighbourJson.put("tac", it.toInt()) }
                cellDataModel.getPci()?.let { cellNeighbourJson.put("pci", it.toInt()) }
                cellDataModel.getBsic()?.let { cellNeighbourJson.put("bsic", it.toInt()) }
                cellDataModel.getRsrq()?.let { cellNeighbourJson.put("rsrq", it.toInt()) }
                cellDataModel.getCqi()?.let { cellNeighbourJson.put("cqi", it.toInt()) }
                cellDataModel.getSnr()?.let { cellNeighbourJson.put("snr", it.toInt()) }
                cellDataModel.getTimingAdvance()
                    ?.let { cellNeighbourJson.put("timing_advance", it.toInt()) }
                cellDataModel.getBandwidth()?.let { cellNeighbourJson.put("bandwidth", it.toInt()) }
                cellDataModel.getRxqual()?.let { cellNeighbourJson.put("rxqual", it.toInt()) }
                cellDataModel.getArfcn()?.let { cellNeighbourJson.put("arfcn", it.toInt()) }
                cellNeighboursJson.put(cellNeighbourJson)
            }
            return cellNeighboursJson
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * JSON form of the scan list. Unlike the Avro form it adds the link bandwidth and rate fields.
     * It has no try, so a cast failure reaches toJsonString's per-key catch and the field is left
     * out.
     */
    val wifiHotspotsJson: JSONArray?
        get() {
            if (get("wifi_hotspots") == null) return null
            val wifiHotspotsJson = JSONArray()
            val tempList: ArrayList<WifiScanInfo> =
                get("wifi_hotspots") as ArrayList<WifiScanInfo>
            for (scan in tempList) {
                val wifiHotspotJson = JSONObject()
                wifiHotspotJson.put("signal", scan.getSignal())
                wifiHotspotJson.put("frequency_band", scan.getFrequencyBand())
                wifiHotspotJson.put("bssid", scan.getBssid())
                wifiHotspotJson.put("ssid", scan.getSsid())
                wifiHotspotJson.put("is_connected", scan.isConnected())
                // The security text is written only for the three known values; other values
                // produce no security key.
                when (scan.getSecurity()) {
                    "open" -> wifiHotspotJson.put("security", "open")
                    "wep" -> wifiHotspotJson.put("security", "wep")
                    "wpa" -> wifiHotspotJson.put("security", "wpa")
                }
                wifiHotspotJson.put("wifi_link_up_bw_kbps", scan.getLinkUpBwKbps())
                wifiHotspotJson.put("wifi_link_down_bw_kbps", scan.getLinkDownBwKbps())
                wifiHotspotJson.put("wifi_tx_link_mbps", scan.getTxLinkMbps())
                wifiHotspotJson.put("wifi_rx_link_mbps", scan.getRxLinkMbps())
                wifiHotspotsJson.put(wifiHotspotJson)
            }
            return wifiHotspotsJson
        }

    /**
     * The cast requires a String or null; any other stored type throws ClassCastException. Absent
     * or unknown text gives null.
     */
    val wifiState: WifiStateEnum?
        get() {
            when (get("wifi_state") as String?) {
                "disconnected" -> return WifiStateEnum.DISCONNECTED
                "unavailable" -> return WifiStateEnum.UNAVAILABLE
                "connected" -> return WifiStateEnum.CONNECTED
                "disabled" -> return WifiStateEnum.DISABLED
            }
            return null
        }

    /**
     * Only telephony, location and background_location map; other entries are skipped, so the
     * result may be shorter than the stored list. A value that is not a PermissionsList fails the
     * cast, is logged and yields an empty list.
     */
    fun getPermissionEnums(): List<PermissionEnum> {
        try {
            if (get("event_permissions") == null) return emptyList()
            val permissionEnumList: ArrayList<PermissionEnum> = ArrayList<PermissionEnum>()
            val tempList: PermissionsList? = get("event_permissions") as PermissionsList?
            for (s: String? in tempList!!) {
                when (s) {
                    "telephony" -> permissionEnumList.add(PermissionEnum.TELEPHONY)
                    "location" -> permissionEnumList.add(PermissionEnum.LOCATION)
                    "background_location" -> permissionEnumList.add(PermissionEnum.BACKGROUND_LOCATION)
                }
            }
            return permissionEnumList
        } catch (e: Exception) {
            BralatroTools.logException(DataCollection::class.java.name, e)
            return emptyList()
        }
    }

    /**
     * Maps the stored event_type text to the Avro enum. Only exact matches of the listed texts
     * map; every other value is logged and gives null.
     */
    val eventType: EventTypeEnum?
        get() {
            when (get("event_type")) {
                "auto" -> return EventTypeEnum.AUTO
                "marked" -> return EventTypeEnum.MARKED
                "speedtest" -> return EventTypeEnum.SPEEDTEST
                "call" -> return EventTypeEnum.CALL
                "wifi" -> return EventTypeEnum.WIFI
                "videostreamtest" -> return EventTypeEnum.VIDEOSTREAMTEST
                "httppageload" -> return EventTypeEnum.HTTPPAGELOAD
                "network_change" -> return EventTypeEnum.NETWORKCHANGE
                "sms" -> return EventTypeEnum.SMS
                "smstest" -> return EventTypeEnum.SMSTEST
                "emailtest" -> return EventTypeEnum.EMAILTEST
                "youtubetest" -> return EventTypeEnum.YOUTUBETEST
                "dataexperiencetest" -> return EventTypeEnum.DATAEXPERIENCETEST
                "videostreamingsession" -> return EventTypeEnum.VIDEOSTREAMSESSION
            }
            BralatroTools.log(DataCollection::class.java.name, "EVENT_TYPE: " + get("event_type"))
            return null
        }

    /**
     * Returns null unless network_change_type holds one of the four texts that setEventType writes
     * for type 9.
     */
    fun toNetworkChangeEvent(): EventNetworkChangeRecord? {
        val networkChangeRecord: EventNetworkChangeRecord = EventNetworkChangeRecord()
        when (get("network_change_type")) {
            "signal_change" -> networkChangeRecord.setType(EventNetworkChangeTypeEnum.SIGNAL_CHANGE)
            "cell_change" -> networkChangeRecord.setType(EventNetworkChangeTypeEnum.CELL_CHANGE)
            "mnc_change" -> networkChangeRecord.setType(EventNetworkChangeTypeEnum.MNC_CHANGE)
            "first_roaming_internet" -> networkChangeRecord.setType(
                EventNetworkChangeTypeEnum.FIRST_ROAMING_INTERNET
            )
            else -> return null
        }
        return networkChangeRecord
    }

    /**
     * Builds one Avro page-load record per element of browser_test_results. Only a JSONArray value
     * is read here; a String value fails the cast. Each element must have url, setup_time,
     * duration, data_downloaded and error. The org.json getters throw JSONException on a missing
     * key, so one bad element aborts the whole list.
     */
    val httpPageLoadRecords: List<EventHttppageloadRecord>
        get() {
            val httpPageloadRecordList: MutableList<EventHttppageloadRecord> =
                ArrayList<EventHttppageloadRecord>()
            val browserTestJsonArray: JSONArray? = get("browser_test_results") as JSONArray?
            if (browserTestJsonArray != null) {
                val jsonSize: Int = browserTestJsonArray.length()
                // Skips an empty array; otherwise the range 0..jsonSize - 1 visits every index.
                if (jsonSize - 1 >= 0) {
                    for (i in 0..jsonSize - 1) {
                        val httpPageloadRecord: EventHttppageloadRecord = EventHttppageloadRecord()
                        val jsonObject: JSONObject = browserTestJsonArray.getJSONObject(i)
                        httpPageloadRecord.setUrl(jsonObject.getString("url"))
                        httpPageloadRecord.setSetupTime(jsonObject.getInt("setup_time"))
                        httpPageloadRecord.setDuration(jsonObject.getInt("duration"))
                        httpPageloadRecord.setDataDownloaded(jsonObject.getInt("data_downloaded"))
                        httpPageloadRecord.setIsError(jsonObject.getBoolean("error"))
                        // The error code is looked up by index in the same stored array.
                        httpPageloadRecord.setErrorCode(getBrowserErrorCode(i))
                        httpPageloadRecordList.add(httpPageloadRecord)
                    }
                }
            }
            return httpPageloadRecordList
        }

    /**
     * Builds one test record per element of video_test_tests. All six integer fields are required
     * in every element, or the getter throws and the list is lost.
     */
    val videoTestRecords: List<EventVideostreamtestTestRecord>
        get() {
            val videoStreamTestRecordList: MutableList<EventVideostreamtestTestRecord> =
                ArrayList<EventVideostreamtestTestRecord>()
            val videoTestJsonArray: JSONArray? = get("video_test_tests") as JSONArray?
            if (videoTestJsonArray != null) {
                val jsonSize: Int = videoTestJsonArray.length()
                if (jsonSize - 1 >= 0) {
                    for (i in 0..jsonSize - 1) {
                        val videoStreamTestRecord: EventVideostreamtestTestRecord =
                            EventVideostreamtestTestRecord()
                        val jsonObject: JSONObject = videoTestJsonArray.getJSONObject(i)
                        videoStreamTestRecord.setBufferTime(jsonObject.getInt("buffer_time"))
                        videoStreamTestRecord.setPlayTime(jsonObject.getInt("play_time"))
                        videoStreamTestRecord.setBufferSize(jsonObject.getInt("buffer_size"))
                        videoStreamTestRecord.setResolution(jsonObject.getInt("resolution"))
                        videoStreamTestRecord.setRebufferTime(jsonObject.getInt("rebuffer_time"))
                        videoStreamTestRecord.setRebufferCount(jsonObject.getInt("rebuffer_count"))
                        videoStreamTestRecordList.add(videoStreamTestRecord)
                    }
                }
            }
            return videoStreamTestRecordList
        }

    /**
     * Copies the data experience timings with null defaults, so untested sizes stay null. These
     * keys must match the ones collectors write and fieldMappings exports. For example,
     * dataexperience_test_download_100k_downloadb_time is used in both places, so a rename must
     * change both.
     */
    fun toDataExperienceTestRecord(): EventDataExperienceTestRecord {
        val dataExperienceTestRecord: EventDataExperienceTestRecord =
            EventDataExperienceTestRecord()
        dataExperienceTestRecord.setDownloadTime50Kb(
            getInt(
                "dataexperience_test_download_50kb_time",
                null
            )
        )
        dataExperienceTestRecord.setDownloadTime100Kb(
            getInt(
                "dataexperience_test_download_100k_downloadb_time",
                null
            )
        )
        dataExperienceTestRecord.setDownloadTime250Kb(
            getInt(
                "dataexperience_test_download_250kb_time",
                null
            )
        )
        dataExperienceTestRecord.setDownloadTime500Kb(
            getInt(
                "dataexperience_test_download_500kb_time",
                null
            )
        )
        dataExperienceTestRecord.setDownloadTime1Mb(
            getInt(
                "dataexperience_test_download_1mb_time",
                null
            )
        )
        dataExperienceTestRecord.setDownloadTime2Mb(
            getInt(
                "dataexperience_test_download_2mb_time",
                null
            )
        )
        dataExperienceTestRecord.setDownloadTime4Mb(
            getInt(
                "dataexperience_test_download_4mb_time",
                null
            )
        )
        dataExperienceTestRecord.setDownloadTime8Mb(
            getInt(
                "dataexperience_test_download_8mb_time",
                null
            )
        )
        dataExperienceTestRecord.setDownloadTime16Mb(
            getInt(
                "dataexperience_test_download_16mb_time",
                null
            )
        )
        dataExperienceTestRecord.setDownloadDnsTime(
            getInt(
                "dataexperience_test_download_dns_time",
                null
            )
        )
        dataExperienceTestRecord.setConnectionSetupTime(
            getInt(
                "dataexperience_test_setup_time",
                null
            )
        )
        // Error texts map through the shared speedtest error enum; unknown text gives null.
        dataExperienceTestRecord.setDownloadError(dataExperienceDownloadError)
        dataExperienceTestRecord.setDownloadUrl(getString("dataexperience_test_download_url"))
        dataExperienceTestRecord.setUploadTime50Kb(
            getInt(
                "dataexperience_test_upload_50kb_time",
                null
            )
        )
        dataExperienceTestRecord.setUploadTime250Kb(
            getInt(
                "dataexperience_test_upload_250kb_time",
                null
            )
        )
        dataExperienceTestRecord.setUploadTime500Kb(
            getInt(
                "dataexperience_test_upload_500kb_time",
                null
            )
        )
        dataExperienceTestRecord.setUploadTime1Mb(
            getInt(
                "dataexperience_test_upload_1mb_time",
                null
            )
        )
        dataExperienceTestRecord.setUploadTime2Mb(
            getInt(
                "dataexperience_test_upload_2mb_time",
                null
            )
        )
        dataExperienceTestRecord.setUploadTime4Mb(
            getInt(
                "dataexperience_test_upload_4mb_time",
                null
            )
        )
        dataExperienceTestRecord.setUploadDnsTime(
            getInt(
                "dataexperience_test_upload_dns_time",
                null
            )
        )
        dataExperienceTestRecord.setUploadError(dataExperienceUploadError)
        dataExperienceTestRecord.setUploadUrl(getString("dataexperience_test_upload_url"))
        dataExperienceTestRecord.setPingLatencyTime(getInt("dataexperience_test_ping_latency", null))
        dataExperienceTestRecord.setPingJitterTime(getInt("dataexperience_test_ping_jitter", null))
        dataExperienceTestRecord.setPingPacketLoss(
            getInt(
                "dataexperience_test_ping_packet_loss",
                null
            )
        )
        dataExperienceTestRecord.setPingDnsTime(getInt("dataexperience_test_ping_dns_time", null))
        dataExperienceTestRecord.setPingError(dataExperiencePingError)
        dataExperienceTestRecord.setPingUrl(getString("dataexperience_test_ping_url"))
        return dataExperienceTestRecord
    }

    /**
     * Unlike most builders here, the numeric fields use getInt's default of 0, so a missing value
     * is sent as 0 rather than null.
     */
    fun toVideoStreamTestEvent(): EventVideostreamtestRecord {
        val videoStreamTestEvent: EventVideostreamtestRecord = EventVideostreamtestRecord()
        videoStreamTestEvent.setTotalDownloaded(getInt("video_test_total_downloaded"))
        videoStreamTestEvent.setTotalDownloadDuration(
            getInt(
                "video_test_total_download_duration"
            )
        )
        videoStreamTestEvent.setUrl(getString("video_test_url"))
        videoStreamTestEvent.setSetupTime(getInt("video_test_setup_time"))
        videoStreamTestEvent.setDownloadRateMin(getInt("video_test_download_speed_min"))
        videoStreamTestEvent.setDownloadRateMax(getInt("video_test_download_speed_max"))
        videoStreamTestEvent.setDownloadRateAvg(getInt("video_test_download_speed_avg"))
        videoStreamTestEvent.setErrorCode(videoErrorCode)
        // Tests and download points come from the stored JSON arrays and are empty lists when
        // those are absent.
        videoStreamTestEvent.setTests(videoTestRecords)
        videoStreamTestEvent.setDownloadPoints(videoDownloadPointRecords)
        return videoStreamTestEvent
    }

    /**
     * Null when no signal_strength is stored; the fallback speedtest points use it.
     */
    val signal: Int?
        get() = getInt("signal_strength", null)

    /**
     * Like the other enum properties here, this compares the raw stored value with string
     * literals. Only an exact, case-sensitive String match maps; anything else, including an
     * absent key, gives null.
     */
    val serviceState: ServiceStateEnum?
        get() {
            when (get("service_state")) {
                "in_service" -> return ServiceStateEnum.IN_SERVICE
                "out_of_service" -> return ServiceStateEnum.OUT_OF_SERVICE
                "emergency_only" -> return ServiceStateEnum.EMERGENCY_ONLY
                "telephony_off" -> return ServiceStateEnum.TELEPHONY_OFF
                "searching" -> return ServiceStateEnum.SEARCHING
                "denied" -> return ServiceStateEnum.DENIED
            }
            return null
        }

    /**
     * Maps idle, ringing and off_hook only; other text gives null.
     */
    val callState: CallStateEnum?
        get() {
            when (get("call_state")) {
                "idle" -> return CallStateEnum.IDLE
                "ringing" -> return CallStateEnum.RINGING
                "off_hook" -> return CallStateEnum.OFF_HOOK
            }
            return null
        }

    /**
     * Seven battery texts map, covering the full and charging variants with their ac and usb
     * forms, plus discharging; anything else gives null.
     */
    val batteryStatus: BatteryStatusEnum?
        get() {
            when (get("battery_status")) {
                "full" -> return BatteryStatusEnum.FULL
                "full_ac" -> return BatteryStatusEnum.FULL_AC
                "full_usb" -> return BatteryStatusEnum.FULL_USB
                "charging" -> return BatteryStatusEnum.CHARGING
                "charging_ac" -> return BatteryStatusEnum.CHARGING_AC
                "charging_usb" -> return BatteryStatusEnum.CHARGING_USB
                "discharging" -> return BatteryStatusEnum.DISCHARGING
            }
            return null
        }

    /**
     * "unknown" maps to the UNKNOWN enum value, while an absent key gives null.
     */
    val duplexMode: DuplexModeEnum?
        get() {
            when (get("duplex_mode")) {
                "unknown" -> return DuplexModeEnum.UNKNOWN
                "fdd" -> return DuplexModeEnum.FDD
                "tdd" -> return DuplexModeEnum.TDD
            }
            return null
        }

    /**
     * -1 marks a missing code in the fallback speedtest point, unlike the null used elsewhere.
     */
    val networkMcc: Int?
        get() = getInt("cell_location_gsm_mcc", -1)

    val networkMnc: Int?
        get() = getInt("cell_location_gsm_mnc", -1)

    /**
     * Turns video_test_download_points into Avro point records; elapsed and rate are required in
     * every element. The service state, technology, data state and call state are looked up by
     * index through helpers that re-read the same array.
     */
    val videoDownloadPointRecords: List<EventVideostreamtestPointRecord>
        get() {
            val videoStreamTestPointRecordList: MutableList<EventVideostreamtestPointRecord> =
                ArrayList<EventVideostreamtestPointRecord>()
            val videoDownloadPointsJsonArray: JSONArray? =
                get("video_test_download_points") as JSONArray?
            if (videoDownloadPointsJsonArray != null) {
                val jsonSize: Int = videoDownloadPointsJsonArray.length()
                if (jsonSize - 1 >= 0) {
                    for (i in 0..jsonSize - 1) {
                        val videoStreamPointRecord: EventVideostreamtestPointRecord =
                            EventVideostreamtestPointRecord()
                        val jsonObject: JSONObject =
                            videoDownloadPointsJsonArray.getJSONObject(i)
                        videoStreamPointRecord.setElapsed(jsonObject.getInt("elapsed"))
                        videoStreamPointRecord.setRate(jsonObject.getInt("rate"))
                        videoStreamPointRecord.setServiceState(getVideoServiceState(i))
                        videoStreamPointRecord.setTechnology(getVideoTechnology(i))
                        videoStreamPointRecord.setMobileDataState(getVideoMobileDataState(i))
                        videoStreamPointRecord.setCallState(getVideoCallState(i))
                        // Presence is tested by searching the point's JSON text
                        // case-insensitively, so the word counts wherever it appears, in a key or
                        // a value. When signal is present, size must be present too, or getInt
                        // throws.
                        if (jsonObject.toString().contains("signal", true)) {
                            videoStreamPointRecord.setSignal(jsonObject.getInt("signal"))
                            videoStreamPointRecord.setSize(jsonObject.getInt("size"))
                            // cid, lac, mnc and mcc are read only inside the signal check, so a
                            // point without signal carries none of them.
                            if (jsonObject.toString().contains("cid", true)) {
                                // Example: cid 2147483647 fills both the Int and long fields;
                                // 2147483648 fills only the long one.
                                if (jsonObject.getLong("cid") <= Int.MAX_VALUE) {
                                    videoStreamPointRecord.setCid(jsonObject.getInt("cid"))
                                }
                                videoStreamPointRecord.setLongCid(jsonObject.getLong("cid"))
                            }
                            if (jsonObject.toString().contains("lac", true)) {
                                videoStreamPointRecord.setLac(jsonObject.getInt("lac"))
                            }
                            if (jsonObject.toString().contains("mnc", true)) {
                                videoStreamPointRecord.setMnc(jsonObject.getInt("mnc"))
                            }
                            if (jsonObject.toString().contains("mcc", true)) {
                                videoStreamPointRecord.setMcc(jsonObject.getInt("mcc"))
                            }
                        }
                        videoStreamTestPointRecordList.add(videoStreamPointRecord)
                    }
                }
            }
            return videoStreamTestPointRecordList
        }

    /**
     * Speedtest download points. With a stored array, each element becomes a record in the same
     * way as the video points. With no array at all, one point is built from the event's current
     * serving state. An empty stored array gives an empty list, not that fallback point.
     */
    val downloadPointRecords: List<EventSpeedtestPointRecord>
        get() {
            val downloadRecordList: MutableList<EventSpeedtestPointRecord> =
                ArrayList<EventSpeedtestPointRecord>()
            val downloadPointsJsonArray: JSONArray? = get("data_download_points") as JSONArray?
            if (downloadPointsJsonArray != null) {
                val jsonSize: Int = downloadPointsJsonArray.length()
                if (jsonSize - 1 >= 0) {
                    for (i in 0..jsonSize - 1) {
                        val downloadPointRecord: EventSpeedtestPointRecord =
                            EventSpeedtestPointRecord()
                        val jsonObject: JSONObject = downloadPointsJsonArray.getJSONObject(i)
                        downloadPointRecord.setElapsed(jsonObject.getInt("elapsed"))
                        downloadPointRecord.setRate(jsonObject.getInt("rate"))
                        downloadPointRecord.setServiceState(getDownloadServiceState(i))
                        downloadPointRecord.setTechnology(getDownloadTechnology(i))
                        downloadPointRecord.setMobileDataState(getDownloadMobileDataState(i))
                        downloadPointRecord.setCallState(getDownloadCallState(i))
                        if (jsonObject.toString().contains("signal", true)) {
                            downloadPointRecord.setSignal(jsonObject.getInt("signal"))
                            downloadPointRecord.setSize(jsonObject.getInt("size"))
                            if (jsonObject.toString().contains("cid", true)) {
                                if (jsonObject.getLong("cid") <= Int.MAX_VALUE) {
                                    downloadPointRecord.setCid(jsonObject.getInt("cid"))
                                }
                                downloadPointRecord.setLongCid(jsonObject.getLong("cid"))
                            }
                            if (jsonObject.toString().contains("lac", true)) {
                                downloadPointRecord.setLac(jsonObject.getInt("lac"))
                            }
                            if (jsonObject.toString().contains("mnc", true)) {
                                downloadPointRecord.setMnc(jsonObject.getInt("mnc"))
                            }
                            if (jsonObject.toString().contains("mcc", true)) {
                                downloadPointRecord.setMcc(jsonObject.getInt("mcc"))
                            }
                        }
                        downloadRecordList.add(downloadPointRecord)
                    }
                }
            } else {
                // Fallback point: elapsed, rate and size are 0, mcc and mnc are -1 when not
                // stored, and signal is null.
                val downloadPointRecord: EventSpeedtestPointRecord = EventSpeedtestPointRecord()
                downloadPointRecord.setElapsed(0)
                downloadPointRecord.setRate(0)
                downloadPointRecord.setServiceState(serviceState)
                downloadPointRecord.setTechnology(servingCellTechnology)
                downloadPointRecord.setMobileDataState(mobileDataState)
                downloadPointRecord.setCallState(callState)
                downloadPointRecord.setSignal(signal)
                downloadPointRecord.setSize(0)
                downloadPointRecord.setMnc(networkMnc)
                downloadPointRecord.setMcc(networkMcc)
                downloadRecordList.add(downloadPointRecord)
            }
            return downloadRecordList
        }

    /**
     * Same rules as downloadPointRecords, reading data_upload_points and the upload helpers,
     * including the single fallback point when no array is stored.
     */
    val uploadPointRecords: List<EventSpeedtestPointRecord>
        get() {
            val uploadRecordList: MutableList<EventSpeedtestPointRecord> =
                ArrayList<EventSpeedtestPointRecord>()
            val uploadPointsJsonArray: JSONArray? = get("data_upload_points") as JSONArray?
            if (uploadPointsJsonArray != null) {
                val jsonSize: Int = uploadPointsJsonArray.length()
                if (jsonSize - 1 >= 0) {
                    for (i in 0..jsonSize - 1) {
                        val uploadPointRecord: EventSpeedtestPointRecord =
                            EventSpeedtestPointRecord()
                        val jsonObject: JSONObject = uploadPointsJsonArray.getJSONObject(i)
                        uploadPointRecord.setElapsed(jsonObject.getInt("elapsed"))
                        uploadPointRecord.setRate(jsonObject.getInt("rate"))
                        uploadPointRecord.setServiceState(getUploadServiceState(i))
                        uploadPointRecord.setTechnology(getUploadTechnology(i))
                        uploadPointRecord.setMobileDataState(getUploadMobileDataState(i))
                        uploadPointRecord.setCallState(getUploadCallState(i))
                        if (jsonObject.toString().contains("signal", true)) {
                            uploadPointRecord.setSignal(jsonObject.getInt("signal"))
                            uploadPointRecord.setSize(jsonObject.getInt("size"))
                            if (jsonObject.toString().contains("cid", true)) {
                                if (jsonObject.getLong("cid") <= Int.MAX_VALUE) {
                                    uploadPointRecord.setCid(jsonObject.getInt("cid"))
                                }
                                uploadPointRecord.setLongCid(jsonObject.getLong("cid"))
                            }
                            if (jsonObject.toString().contains("lac", true)) {
                                uploadPointRecord.setLac(jsonObject.getInt("lac"))
                            }
                            if (jsonObject.toString().contains("mnc", true)) {
                                uploadPointRecord.setMnc(jsonObject.getInt("mnc"))
                            }
                            if (jsonObject.toString().contains("mcc", true)) {
                                uploadPointRecord.setMcc(jsonObject.getInt("mcc"))
                            }
                        }
                        uploadRecordList.add(uploadPointRecord)
                    }
                }
            } else {
                val uploadPointRecord: EventSpeedtestPointRecord = EventSpeedtestPointRecord()
                uploadPointRecord.setElapsed(0)
                uploadPointRecord.setRate(0)
                uploadPointRecord.setServiceState(serviceState)
                uploadPointRecord.setTechnology(servingCellTechnology)
                uploadPointRecord.setMobileDataState(mobileDataState)
                uploadPointRecord.setCallState(callState)
                uploadPointRecord.setSignal(signal)
                uploadPointRecord.setSize(0)
                uploadPointRecord.setMnc(networkMnc)
                uploadPointRecord.setMcc(networkMcc)
                uploadRecordList.add(uploadPointRecord)
            }
            return uploadRecordList
        }

    /**
     * Maps download_error_code text to the shared error enum. The same twelve texts map in this
     * property and the five below; any other value gives null.
     */
    val downloadErrorCode: EventSpeedtestErrorCodeEnum?
        get() {
            when (get("download_error_code")) {
                "NO_ERROR" -> return EventSpeedtestErrorCodeEnum.NO_ERROR
                "FILE_NOT_FOUND" -> return EventSpeedtestErrorCodeEnum.FILE_NOT_FOUND
                "NETWORK_ERROR" -> return EventSpeedtestErrorCodeEnum.NETWORK_ERROR
                "NETWORK_TIMEOUT" -> return EventSpeedtestErrorCodeEnum.NETWORK_TIMEOUT
                "INTERNAL_ERROR" -> return EventSpeedtestErrorCodeEnum.INTERNAL_ERROR
                "NOT_EXECUTED" -> return EventSpeedtestErrorCodeEnum.NOT_EXECUTED
                "NO_CONNECTION" -> return EventSpeedtestErrorCodeEnum.NO_CONNECTION
                "UNKNOWN_URL" -> return EventSpeedtestErrorCodeEnum.UNKNOWN_URL
                "DNS_IP_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_IP_ERROR
                "DNS_TIMEOUT" -> return EventSpeedtestErrorCodeEnum.DNS_TIMEOUT
                "DNS_QUERY_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_QUERY_ERROR
                "DNS_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_ERROR
            }
            return null
        }

    /**
     * Same twelve-text mapping for the upload error.
     */
    val uploadErrorCode: EventSpeedtestErrorCodeEnum?
        get() {
            when (get("upload_error_code")) {
                "NO_ERROR" -> return EventSpeedtestErrorCodeEnum.NO_ERROR
                "FILE_NOT_FOUND" -> return EventSpeedtestErrorCodeEnum.FILE_NOT_FOUND
                "NETWORK_ERROR" -> return EventSpeedtestErrorCodeEnum.NETWORK_ERROR
                "NETWORK_TIMEOUT" -> return EventSpeedtestErrorCodeEnum.NETWORK_TIMEOUT
                "INTERNAL_ERROR" -> return EventSpeedtestErrorCodeEnum.INTERNAL_ERROR
                "NOT_EXECUTED" -> return EventSpeedtestErrorCodeEnum.NOT_EXECUTED
                "NO_CONNECTION" -> return EventSpeedtestErrorCodeEnum.NO_CONNECTION
                "UNKNOWN_URL" -> return EventSpeedtestErrorCodeEnum.UNKNOWN_URL
                "DNS_IP_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_IP_ERROR
                "DNS_TIMEOUT" -> return EventSpeedtestErrorCodeEnum.DNS_TIMEOUT
                "DNS_QUERY_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_QUERY_ERROR
                "DNS_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_ERROR
            }
            return null
        }

    /**
     * Same mapping for the speedtest ping error.
     */
    val pingErrorCode: EventSpeedtestErrorCodeEnum?
        get() {
            when (get("ping_error_code")) {
                "NO_ERROR" -> return EventSpeedtestErrorCodeEnum.NO_ERROR
                "FILE_NOT_FOUND" -> return EventSpeedtestErrorCodeEnum.FILE_NOT_FOUND
                "NETWORK_ERROR" -> return EventSpeedtestErrorCodeEnum.NETWORK_ERROR
                "NETWORK_TIMEOUT" -> return EventSpeedtestErrorCodeEnum.NETWORK_TIMEOUT
                "INTERNAL_ERROR" -> return EventSpeedtestErrorCodeEnum.INTERNAL_ERROR
                "NOT_EXECUTED" -> return EventSpeedtestErrorCodeEnum.NOT_EXECUTED
                "NO_CONNECTION" -> return EventSpeedtestErrorCodeEnum.NO_CONNECTION
                "UNKNOWN_URL" -> return EventSpeedtestErrorCodeEnum.UNKNOWN_URL
                "DNS_IP_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_IP_ERROR
                "DNS_TIMEOUT" -> return EventSpeedtestErrorCodeEnum.DNS_TIMEOUT
                "DNS_QUERY_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_QUERY_ERROR
                "DNS_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_ERROR
            }
            return null
        }

    /**
     * Same mapping for the data experience download error.
     */
    val dataExperienceDownloadError: EventSpeedtestErrorCodeEnum?
        get() {
            when (get("dataexperience_test_download_error")) {
                "NO_ERROR" -> return EventSpeedtestErrorCodeEnum.NO_ERROR
                "FILE_NOT_FOUND" -> return EventSpeedtestErrorCodeEnum.FILE_NOT_FOUND
                "NETWORK_ERROR" -> return EventSpeedtestErrorCodeEnum.NETWORK_ERROR
                "NETWORK_TIMEOUT" -> return EventSpeedtestErrorCodeEnum.NETWORK_TIMEOUT
                "INTERNAL_ERROR" -> return EventSpeedtestErrorCodeEnum.INTERNAL_ERROR
                "NOT_EXECUTED" -> return EventSpeedtestErrorCodeEnum.NOT_EXECUTED
                "NO_CONNECTION" -> return EventSpeedtestErrorCodeEnum.NO_CONNECTION
                "UNKNOWN_URL" -> return EventSpeedtestErrorCodeEnum.UNKNOWN_URL
                "DNS_IP_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_IP_ERROR
                "DNS_TIMEOUT" -> return EventSpeedtestErrorCodeEnum.DNS_TIMEOUT
                "DNS_QUERY_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_QUERY_ERROR
                "DNS_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_ERROR
            }
            return null
        }

    /**
     * Same mapping for the data experience upload error.
     */
    val dataExperienceUploadError: EventSpeedtestErrorCodeEnum?
        get() {
            when (get("dataexperience_test_upload_error")) {
                "NO_ERROR" -> return EventSpeedtestErrorCodeEnum.NO_ERROR
                "FILE_NOT_FOUND" -> return EventSpeedtestErrorCodeEnum.FILE_NOT_FOUND
                "NETWORK_ERROR" -> return EventSpeedtestErrorCodeEnum.NETWORK_ERROR
                "NETWORK_TIMEOUT" -> return EventSpeedtestErrorCodeEnum.NETWORK_TIMEOUT
                "INTERNAL_ERROR" -> return EventSpeedtestErrorCodeEnum.INTERNAL_ERROR
                "NOT_EXECUTED" -> return EventSpeedtestErrorCodeEnum.NOT_EXECUTED
                "NO_CONNECTION" -> return EventSpeedtestErrorCodeEnum.NO_CONNECTION
                "UNKNOWN_URL" -> return EventSpeedtestErrorCodeEnum.UNKNOWN_URL
                "DNS_IP_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_IP_ERROR
                "DNS_TIMEOUT" -> return EventSpeedtestErrorCodeEnum.DNS_TIMEOUT
                "DNS_QUERY_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_QUERY_ERROR
                "DNS_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_ERROR
            }
            return null
        }

    /**
     * Same mapping for the data experience ping error.
     */
    val dataExperiencePingError: EventSpeedtestErrorCodeEnum?
        get() {
            when (get("dataexperience_test_ping_error")) {
                "NO_ERROR" -> return EventSpeedtestErrorCodeEnum.NO_ERROR
                "FILE_NOT_FOUND" -> return EventSpeedtestErrorCodeEnum.FILE_NOT_FOUND
                "NETWORK_ERROR" -> return EventSpeedtestErrorCodeEnum.NETWORK_ERROR
                "NETWORK_TIMEOUT" -> return EventSpeedtestErrorCodeEnum.NETWORK_TIMEOUT
                "INTERNAL_ERROR" -> return EventSpeedtestErrorCodeEnum.INTERNAL_ERROR
                "NOT_EXECUTED" -> return EventSpeedtestErrorCodeEnum.NOT_EXECUTED
                "NO_CONNECTION" -> return EventSpeedtestErrorCodeEnum.NO_CONNECTION
                "UNKNOWN_URL" -> return EventSpeedtestErrorCodeEnum.UNKNOWN_URL
                "DNS_IP_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_IP_ERROR
                "DNS_TIMEOUT" -> return EventSpeedtestErrorCodeEnum.DNS_TIMEOUT
                "DNS_QUERY_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_QUERY_ERROR
                "DNS_ERROR" -> return EventSpeedtestErrorCodeEnum.DNS_ERROR
            }
            return null
        }

    /**
     * Maps cell_location_type to a generation: gsm to 2G, umts to 3G, lte to 4G and nr to 5G.
     * "unknown" and any other value give null.
     */
    val servingCellTechnology: ServingCellTechnologyEnum?
        get() {
            when (get("cell_location_type")) {
                "gsm" -> return ServingCellTechnologyEnum.T2G
                "umts" -> return ServingCellTechnologyEnum.T3G
                "lte" -> return ServingCellTechnologyEnum.T4G
                "nr" -> return ServingCellTechnologyEnum.T5G
                "unknown" -> return null
            }
            return null
        }

    /**
     * Same mapping as servingCellTechnology, applied to a given text; used for neighbour cells.
     */
    fun parseServingCellTechnology(cellTechnology: String): ServingCellTechnologyEnum? {
        when (cellTechnology) {
            "gsm" -> return ServingCellTechnologyEnum.T2G
            "umts" -> return ServingCellTechnologyEnum.T3G
            "lte" -> return ServingCellTechnologyEnum.T4G
            "nr" -> return ServingCellTechnologyEnum.T5G
            "unknown" -> return null
        }
        return null
    }

    /**
     * Builds the call sub-record only when call_type is set. Values are read with casts, so
     * call_duration must be a Long, modem_error_code and call_csfb_time Ints, and is_wifi_call a
     * Boolean. Any other stored type throws ClassCastException, which ends population in
     * toAvroEvent.
     */
    fun toCallEvent(): EventCallRecord? {
        if (get("call_type") == null) return null
        val callRecord: EventCallRecord = EventCallRecord()
        val duration: Long? = get("call_duration") as Long?
        callRecord.setDuration(if (duration != null) duration.toInt() else null)
        callRecord.setLinkedEventUid(get("call_linked_uid") as CharSequence?)
        // Call types not listed here leave the record's type unset.
        when (get("call_type")) {
            "call_start" -> callRecord.setType(EventCallTypeEnum.CALL_START)
            "call_end_success" -> callRecord.setType(EventCallTypeEnum.CALL_END_SUCCESS)
            "call_end_dropped" -> callRecord.setType(EventCallTypeEnum.CALL_END_DROPPED)
            "call_setup_fail" -> callRecord.setType(EventCallTypeEnum.CALL_SETUP_FAIL)
            "call_end_problem" -> callRecord.setType(EventCallTypeEnum.CALL_END_PROBLEM)
        }
        callRecord.setModemErrorCode(get("modem_error_code") as Int?)
        callRecord.setCsfbTime(get("call_csfb_time") as Int?)
        callRecord.setIsWifiCall(get("is_wifi_call") as Boolean?)
        return callRecord
    }

    /**
     * Applies only when eventType is AUTO; otherwise returns null. auto_duration must be a Long
     * and linked_event_uid a String, or the casts before the check throw. An unknown
     * auto_event_type returns null. An exception after the record is created is swallowed, and the
     * partly filled record is returned.
     */
    fun toAutoEvent(): EventAutoRecord? {
        var eventAutoRecord: EventAutoRecord? = null
        val duration: Long? = get("auto_duration") as Long?
        val durationInt: Int? = duration?.toInt()
        val linkedEventUid: String? = get("linked_event_uid") as String?
        val autoEventType: Any? = get("auto_event_type")
        if (eventType === EventTypeEnum.AUTO) {
            try {
                eventAutoRecord = EventAutoRecord()
                eventAutoRecord.setDuration(durationInt)

                eventAutoRecord.setLinkedEventUid(linkedEventUid)
                val eventAutoType: EventAutoTypeEnum
                when (autoEventType) {
                    "NO_DATA_START" -> {
                        eventAutoType = EventAutoTypeEnum.NO_DATA_START
                        eventAutoRecord.setType(eventAutoType)
                    }

                    "NO_DATA_END" -> {
                        eventAutoType = EventAutoTypeEnum.NO_DATA_END
                        eventAutoRecord.setType(eventAutoType)
                    }

                    "NO_SERVICE_START" -> {
                        eventAutoType = EventAutoTypeEnum.NO_SERVICE_START
                        eventAutoRecord.setType(eventAutoType)
                    }

                    "NO_SERVICE_END" -> {
                        eventAutoType = EventAutoTypeEnum.NO_SERVICE_END
                        eventAutoRecord.setType(eventAutoType)
                    }

                    "ROAMING_START" -> {
                        eventAutoType = EventAutoTypeEnum.ROAMING_START
                        eventAutoRecord.setType(eventAutoType)
                    }

                    "ROAMING_END" -> {
                        eventAutoType = EventAutoTypeEnum.ROAMING_END
                        eventAutoRecord.setType(eventAutoType)
                    }

                    "EMERGENCY_SERVICE_START" -> {
                        eventAutoType = EventAutoTypeEnum.EMERGENCY_SERVICE_START
                        eventAutoRecord.setType(eventAutoType)
                    }

                    "EMERGENCY_SERVICE_END" -> {
                        eventAutoType = EventAutoTypeEnum.EMERGENCY_SERVICE_END
                        eventAutoRecord.setType(eventAutoType)
                    }

                    else -> return null
                }
            } catch (e: Exception) {
            }
            return eventAutoRecord
        }
        return null
    }


    /**
     * Copies the speedtest summary using getInt's default 0 and getBoolean's default false, so
     * missing values are sent as 0 or false rather than null. The download and upload point lists
     * fall back to one synthetic point when their arrays are absent.
     */
    fun toSpeedtestEvent(): EventSpeedtestRecord {
        val speedtestEvent: EventSpeedtestRecord = EventSpeedtestRecord()

        speedtestEvent.setDownlinkRateMax(getInt("download_max"))


        speedtestEvent.setUplinkRateMax(getInt("upload_max"))

        speedtestEvent.setDownlinkRateAvg((getInt("download_avg")))

        speedtestEvent.setUplinkRateAvg(getInt("upload_avg"))

        speedtestEvent.setPingJitter(getInt("data_ping_jitter"))

        speedtestEvent.setPingTime(getInt("data_ping_time"))

        speedtestEvent.setTotalDownloaded(getInt("download_size"))
        speedtestEvent.setTotalUploaded(getInt("upload_size"))

        speedtestEvent.setTotalDownloadDuration(getInt("download_duration"))
        speedtestEvent.setTotalUploadDuration(getInt("upload_duration"))

        speedtestEvent.setDownloadUrl(getString("download_url"))
        speedtestEvent.setUploadUrl(getString("upload_url"))
        speedtestEvent.setPingUrl(getString("data_ping_url"))

        speedtestEvent.setDownloadMultithreaded(getBoolean("download_multithreaded"))

        speedtestEvent.setDownloadErrorCode(downloadErrorCode)
        speedtestEvent.setUploadErrorCode(uploadErrorCode)

        speedtestEvent.setPingErrorCode(pingErrorCode)

        speedtestEvent.setDownloadPoints(downloadPointRecords)
        speedtestEvent.setUploadPoints(uploadPointRecords)

        speedtestEvent.setDownloadDnsTime(getInt("download_dns_time"))
        speedtestEvent.setUploadDnsTime(getInt("upload_dns_time"))
        speedtestEvent.setPingDnsTime(getInt("ping_dns_time"))

        return speedtestEvent
    }

    /**
     * Unknown or absent text gives null.
     */
    val mobileDataState: MobileDataStateEnum?
        get() {
            when (get("mobile_data_state")) {
                "disconnected" -> return MobileDataStateEnum.DISCONNECTED
                "connected" -> return MobileDataStateEnum.CONNECTED
                "disabled" -> return MobileDataStateEnum.DISABLED
                "disabled_available" -> return MobileDataStateEnum.DISABLED_AVAILABLE
                "disconnected_available" -> return MobileDataStateEnum.DISCONNECTED_AVAILABLE
                "unavailable" -> return MobileDataStateEnum.UNAVAILABLE
            }
            return null
        }

    /**
     * Reads the point at idx from the stored download array. The cast requires a JSONArray, and
     * idx must be in range or getJSONObject throws. The key check searches the point's JSON text
     * case-insensitively before reading the value.
     */
    fun getDownloadMobileDataState(idx: Int): MobileDataStateEnum? {
        val jsonArray: JSONArray = get("data_download_points") as JSONArray
        val jsonObject: JSONObject = jsonArray.getJSONObject(idx)
        if (jsonObject.toString().contains("mobile_data_state", true)) {
            when (jsonObject.get("mobile_data_state")) {
                "disconnected" -> return MobileDataStateEnum.DISCONNECTED
                "connected" -> return MobileDataStateEnum.CONNECTED
                "disabled" -> return MobileDataStateEnum.DISABLED
                "disabled_available" -> return MobileDataStateEnum.DISABLED_AVAILABLE
                "disconnected_available" -> return MobileDataStateEnum.DISCONNECTED_AVAILABLE
                "unavailable" -> return MobileDataStateEnum.UNAVAILABLE
            }
        }
        return null
    }

    /**
     * Same lookup against data_upload_points.
     */
    fun getUploadMobileDataState(idx: Int): MobileDataStateEnum? {
        val jsonArray: JSONArray = get("data_upload_points") as JSONArray
        val jsonObject: JSONObject = jsonArray.getJSONObject(idx)
        if (jsonObject.toString().contains("mobile_data_state", true)) {
            when (jsonObject.get("mobile_data_state")) {
                "disconnected" -> return MobileDataStateEnum.DISCONNECTED
                "connected" -> return MobileDataStateEnum.CONNECTED
                "disabled" -> return MobileDataStateEnum.DISABLED
                "disabled_available" -> return MobileDataStateEnum.DISABLED_AVAILABLE
                "disconnected_available" -> return MobileDataStateEnum.DISCONNECTED_AVAILABLE
                "unavailable" -> return MobileDataStateEnum.UNAVAILABLE
            }
        }
        return null
    }

    /**
     * Same lookup against video_test_download_points.
     */
    fun getVideoMobileDataState(idx: Int): MobileDataStateEnum? {
        val jsonArray: JSONArray = get("video_test_download_points") as JSONArray
        val jsonObject: JSONObject = jsonArray.getJSONObject(idx)
        if (jsonObject.toString().contains("mobile_data_state", true)) {
            when (jsonObject.get("mobile_data_state")) {
                "disconnected" -> return MobileDataStateEnum.DISCONNECTED
                "connected" -> return MobileDataStateEnum.CONNECTED
                "disabled" -> return MobileDataStateEnum.DISABLED
                "disabled_available" -> return MobileDataStateEnum.DISABLED_AVAILABLE
                "disconnected_available" -> return MobileDataStateEnum.DISCONNECTED_AVAILABLE
                "unavailable" -> return MobileDataStateEnum.UNAVAILABLE
            }
        }
        return null
    }

    /**
     * Maps the stored network_type name, in upper case, to the Avro enum; lower-case or unknown
     * names give null.
     */
    val mobileDataTechnology: MobileDataTechnologyEnum?
        get() {
            when (get("network_type")) {
                "GPRS" -> return MobileDataTechnologyEnum.GPRS
                "EDGE" -> return MobileDataTechnologyEnum.EDGE
                "UMTS" -> return MobileDataTechnologyEnum.UMTS
                "HSDPA" -> return MobileDataTechnologyEnum.HSDPA
                "CDMA" -> return MobileDataTechnologyEnum.CDMA
                "SIP" -> return MobileDataTechnologyEnum.SIP
                "EVDO_REV0" -> return MobileDataTechnologyEnum.EVDO_REV0
                "EVDO_REVA" -> return MobileDataTechnologyEnum.EVDO_REVA
                "EVDO_REVB" -> return MobileDataTechnologyEnum.EVDO_REVB
                "X1RTT" -> return MobileDataTechnologyEnum.X1RTT
                "HSUPA" -> return MobileDataTechnologyEnum.HSUPA
                "HSPA" -> return MobileDataTechnologyEnum.HSPA
                "IDEN" -> return MobileDataTechnologyEnum.IDEN
                "LTE" -> return MobileDataTechnologyEnum.LTE
                "EHRPD" -> return MobileDataTechnologyEnum.EHRPD
                "HSPAP" -> return MobileDataTechnologyEnum.HSPAP
                "NR" -> return MobileDataTechnologyEnum.NR
            }
            return null
        }

    /**
     * Matches upper-case CONNECTED, AVAILABLE and UNAVAILABLE only.
     */
    val nrState: MobileDataNrStateEnum?
        get() {
            when (get("nr_state")) {
                "CONNECTED" -> return MobileDataNrStateEnum.CONNECTED
                "AVAILABLE" -> return MobileDataNrStateEnum.AVAILABLE
                "UNAVAILABLE" -> return MobileDataNrStateEnum.UNAVAILABLE
            }
            return null
        }

    /**
     * Per-point service state from the download array, found by the same text search; unknown text
     * gives null.
     */
    fun getDownloadServiceState(idx: Int): ServiceStateEnum? {
        val jsonArray: JSONArray = get("data_download_points") as JSONArray
        val jsonObject: JSONObject = jsonArray.getJSONObject(idx)
        if (jsonObject.toString().contains("service_state", true)) {
            when (jsonObject.get("service_state")) {
                "in_service" -> return ServiceStateEnum.IN_SERVICE
                "out_of_service" -> return ServiceStateEnum.OUT_OF_SERVICE
                "emergency_only" -> return ServiceStateEnum.EMERGENCY_ONLY
                "telephony_off" -> return ServiceStateEnum.TELEPHONY_OFF
                "searching" -> return ServiceStateEnum.SEARCHING
                "denied" -> return ServiceStateEnum.DENIED
            }
        }
        return null
    }

    /**
     * Same lookup against the upload array.
     */
    fun getUploadServiceState(idx: Int): ServiceStateEnum? {
        val jsonArray: JSONArray = get("data_upload_points") as JSONArray
        val jsonObject: JSONObject = jsonArray.getJSONObject(idx)
        if (jsonObject.toString().contains("service_state", true)) {
            when (jsonObject.get("service_state")) {
                "in_service" -> return ServiceStateEnum.IN_SERVICE
                "out_of_service" -> return ServiceStateEnum.OUT_OF_SERVICE
                "emergency_only" -> return ServiceStateEnum.EMERGENCY_ONLY
                "telephony_off" -> return ServiceStateEnum.TELEPHONY_OFF
                "searching" -> return ServiceStateEnum.SEARCHING
                "denied" -> return ServiceStateEnum.DENIED
            }
        }
        return null
    }

    /**
     * Same lookup against the video points.
     */
    fun getVideoServiceState(idx: Int): ServiceStateEnum? {
        val jsonArray: JSONArray = get("video_test_download_points") as JSONArray
        val jsonObject: JSONObject = jsonArray.getJSONObject(idx)
        if (jsonObject.toString().contains("service_state", true)) {
            when (jsonObject.get("service_state")) {
                "in_service" -> return ServiceStateEnum.IN_SERVICE
                "out_of_service" -> return ServiceStateEnum.OUT_OF_SERVICE
                "emergency_only" -> return ServiceStateEnum.EMERGENCY_ONLY
                "telephony_off" -> return ServiceStateEnum.TELEPHONY_OFF
                "searching" -> return ServiceStateEnum.SEARCHING
                "denied" -> return ServiceStateEnum.DENIED
            }
        }
        return null
    }

    /**
     * Per-point call state from the download array; only idle, ringing and off_hook map.
     */
    fun getDownloadCallState(idx: Int): CallStateEnum? {
        val jsonArray: JSONArray = get("data_download_points") as JSONArray
        val jsonObject: JSONObject = jsonArray.getJSONObject(idx)
        if (jsonObject.toString().contains("call_state", true)) {
            when (jsonObject.get("call_state")) {
                "idle" -> return CallStateEnum.IDLE
                "ringing" -> return CallStateEnum.RINGING
                "off_hook" -> return CallStateEnum.OFF_HOOK
            }
        }
        return null
    }

    /**
     * Same lookup against the upload array.
     */
    fun getUploadCallState(idx: Int): CallStateEnum? {
        val jsonArray: JSONArray = get("data_upload_points") as JSONArray
        val jsonObject: JSONObject = jsonArray.getJSONObject(idx)
        if (jsonObject.toString().contains("call_state", true)) {
            when (jsonObject.get("call_state")) {
                "idle" -> return CallStateEnum.IDLE
                "ringing" -> return CallStateEnum.RINGING
                "off_hook" -> return CallStateEnum.OFF_HOOK
            }
        }
        return null
    }

    /**
     * Same lookup against the video points.
     */
    fun getVideoCallState(idx: Int): CallStateEnum? {
        val jsonArray: JSONArray = get("video_test_download_points") as JSONArray
        val jsonObject: JSONObject = jsonArray.getJSONObject(idx)
        if (jsonObject.toString().contains("call_state", true)) {
            when (jsonObject.get("call_state")) {
                "idle" -> return CallStateEnum.IDLE
                "ringing" -> return CallStateEnum.RINGING
                "off_hook" -> return CallStateEnum.OFF_HOOK
            }
        }
        return null
    }

    /**
     * Per-point technology maps only gsm, umts and lte; any other text, nr included, gives null.
     */
    fun getDownloadTechnology(idx: Int): ServingCellTechnologyEnum? {
        val jsonArray: JSONArray = get("data_download_points") as JSONArray
        val jsonObject: JSONObject = jsonArray.getJSONObject(idx)
        if (jsonObject.toString().contains("technology", true)) {
            when (jsonObject.get("technology")) {
                "gsm" -> return ServingCellTechnologyEnum.T2G
                "umts" -> return ServingCellTechnologyEnum.T3G
                "lte" -> return ServingCellTechnologyEnum.T4G
            }
        }
        return null
    }

    /**
     * Same three-value mapping against the upload array.
     */
    fun getUploadTechnology(idx: Int): ServingCellTechnologyEnum? {
        val jsonArray: JSONArray = get("data_upload_points") as JSONArray
        val jsonObject: JSONObject = jsonArray.getJSONObject(idx)
        if (jsonObject.toString().contains("technology", true)) {
            when (jsonObject.get("technology")) {
                "gsm" -> return ServingCellTechnologyEnum.T2G
                "umts" -> return ServingCellTechnologyEnum.T3G
                "lte" -> return ServingCellTechnologyEnum.T4G
            }
        }
        return null
    }

    /**
     * Same three-value mapping against the video points.
     */
    fun getVideoTechnology(idx: Int): ServingCellTechnologyEnum? {
        val jsonArray: JSONArray = get("video_test_download_points") as JSONArray
        val jsonObject: JSONObject = jsonArray.getJSONObject(idx)
        if (jsonObject.toString().contains("technology", true)) {
            when (jsonObject.get("technology")) {
                "gsm" -> return ServingCellTechnologyEnum.T2G
                "umts" -> return ServingCellTechnologyEnum.T3G
                "lte" -> return ServingCellTechnologyEnum.T4G
            }
        }
        return null
    }

    /**
     * The key check here is case-sensitive, unlike the other point helpers. Only five error texts
     * map; the rest give null.
     */
    fun getBrowserErrorCode(idx: Int): HttpErrorCodeEnum? {
        val jsonArray: JSONArray = get("browser_test_results") as JSONArray
        val jsonObject: JSONObject = jsonArray.getJSONObject(idx)
        if (jsonObject.toString().contains("browser_error_code")) {
            when (jsonObject.get("browser_error_code")) {
                "NO_ERROR" -> return HttpErrorCodeEnum.NO_ERROR
                "FILE_NOT_FOUND" -> return HttpErrorCodeEnum.FILE_NOT_FOUND
                "NETWORK_ERROR" -> return HttpErrorCodeEnum.NETWORK_ERROR
                "NETWORK_TIMEOUT" -> return HttpErrorCodeEnum.NETWORK_TIMEOUT
                "INTERNAL_ERROR" -> return HttpErrorCodeEnum.INTERNAL_ERROR
            }
        }
        return null
    }

    /**
     * Maps the five HTTP error texts; other values give null.
     */
    val videoErrorCode: HttpErrorCodeEnum?
        get() {
            when (get("video_test_error_code")) {
                "NO_ERROR" -> return HttpErrorCodeEnum.NO_ERROR
                "FILE_NOT_FOUND" -> return HttpErrorCodeEnum.FILE_NOT_FOUND
                "NETWORK_ERROR" -> return HttpErrorCodeEnum.NETWORK_ERROR
                "NETWORK_TIMEOUT" -> return HttpErrorCodeEnum.NETWORK_TIMEOUT
                "INTERNAL_ERROR" -> return HttpErrorCodeEnum.INTERNAL_ERROR
            }
            return null
        }

    /**
     * The video session codes are matched as Int values. when compares with equals, so a stored
     * Long 1L or String "1" matches nothing and gives null.
     */
    val videoCloseReason: EventVideoStreamSessionCloseReasonEnum?
        get() {
            when (get("videostream_close_reason")) {
                1 -> return EventVideoStreamSessionCloseReasonEnum.QUIT
                2 -> return EventVideoStreamSessionCloseReasonEnum.END_OF_CONTENT
                3 -> return EventVideoStreamSessionCloseReasonEnum.NETWORK_ERROR
                4 -> return EventVideoStreamSessionCloseReasonEnum.OTHER
            }
            return null
        }

    /**
     * Codes 1 and 2 only, as stored Ints.
     */
    val videoMediaStreamType: EventVideoStreamSessionMediaStreamTypeEnum?
        get() {
            when (get("videostream_media_stream_type")) {
                1 -> return EventVideoStreamSessionMediaStreamTypeEnum.ON_DEMAND
                2 -> return EventVideoStreamSessionMediaStreamTypeEnum.LIVE
            }
            return null
        }

    /**
     * Codes 1 to 3 only, as stored Ints.
     */
    val videoMediaType: EventVideoStreamSessionMediaTypeEnum?
        get() {
            when (get("videostream_media_type")) {
                1 -> return EventVideoStreamSessionMediaTypeEnum.AUDIO
                2 -> return EventVideoStreamSessionMediaTypeEnum.VIDEO
                3 -> return EventVideoStreamSessionMediaTypeEnum.AUDIO_VIDEO
            }
            return null
        }

    /**
     * Codes 1 to 3 only, as stored Ints.
     */
    val videoSequencePosition: EventVideoStreamSessionSequencePositionEnum?
        get() {
            when (get("videostream_sequence_position")) {
                1 -> return EventVideoStreamSessionSequencePositionEnum.START
                2 -> return EventVideoStreamSessionSequencePositionEnum.PROGRESS
                3 -> return EventVideoStreamSessionSequencePositionEnum.END
            }
            return null
        }

    /**
     * Session descriptors default to null when absent. The buffer, pause and seek counters, from
     * videostream_init_buffer_time onward, default to 0. The sequence duration is read from
     * videostream_sequence_duation, the same key fieldMappings exports.
     */
    fun toVideoStreamSessionEvent(): EventVideoStreamSessionRecord {
        val videoStreamingTestRecord: EventVideoStreamSessionRecord = EventVideoStreamSessionRecord()
        videoStreamingTestRecord.setSessionUid(getString("videostream_session_uid", null))
        videoStreamingTestRecord.setSequenceNumber(getInt("videostream_sequence_number", null))
        videoStreamingTestRecord.setSequenceDuration(getInt("videostream_sequence_duation", null))
        videoStreamingTestRecord.setSequencePosition(videoSequencePosition)
        videoStreamingTestRecord.setMediaType(videoMediaType)
        videoStreamingTestRecord.setMediaStreamType(videoMediaStreamType)
        videoStreamingTestRecord.setMediaDuration(getInt("videostream_media_duration", null))
        videoStreamingTestRecord.setVideoWidth(getInt("videostream_video_width", null))
        videoStreamingTestRecord.setVideoHeight(getInt("videostream_video_height", null))
        videoStreamingTestRecord.setVideoFramerate(getInt("videostream_video_framerate", null))
        videoStreamingTestRecord.setVideoBitrate(getInt("videostream_video_bitrate", null))
        videoStreamingTestRecord.setAudioSamplingRate(
            getInt(
                "videostream_audio_sampling_rate",
                null
            )
        )
        videoStreamingTestRecord.setAudioNumOfChannels(
            getInt(
                "videostream_audio_num_of_channels",
                null
            )
        )
        videoStreamingTestRecord.setAudioBitrate(getInt("videostream_audio_bitrate", null))
        videoStreamingTestRecord.setCloseReason(videoCloseReason)
        videoStreamingTestRecord.setPlaybackPosition(getInt("videostream_playback_position", null))
        videoStreamingTestRecord.setAverageBitrate(getInt("videostream_average_bitrate", null))
        videoStreamingTestRecord.setInitBufferTime(getInt("videostream_init_buffer_time", 0))
        videoStreamingTestRecord.setInitBufferSize(getInt("videostream_init_buffer_size", 0))
        videoStreamingTestRecord.setPlaybackBufferCount(
            getInt(
                "videostream_playback_buffer_count",
                0
            )
        )
        videoStreamingTestRecord.setPlaybackBufferTime(
            getInt(
                "videostream_playback_buffer_time",
                0
            )
        )
        videoStreamingTestRecord.setPlaybackBufferSize(
            getInt(
                "videostream_playback_buffer_size",
                0
            )
        )
        videoStreamingTestRecord.setSeekBufferCount(getInt("videostream_seek_buffer_count", 0))
        videoStreamingTestRecord.setSeekBufferTime(getInt("videostream_seek_buffer_time", 0))
        videoStreamingTestRecord.setSeekBufferSize(getInt("videostream_seek_buffer_size", 0))
        videoStreamingTestRecord.setPauseCount(getInt("videostream_pause_count", 0))
        videoStreamingTestRecord.setPauseTime(getInt("videostream_pause_time", 0))
        videoStreamingTestRecord.setSeekCount(getInt("videostream_seek_count", 0))
        return videoStreamingTestRecord
    }

    companion object {
        /**
         * Fixed serialization version. Changing it makes instances serialized under the old value
         * fail to deserialize.
         */
        private const val serialVersionUID: Long = -2682324231645049343L

        /**
         * Event type names indexed by id, from 0 to 20. setEventType writes the indexed name as
         * the default event_type before its branches override it.
         */
        @JvmField
        val eventTypeNames: Array<String> = arrayOf(
            "unknown",  //0
            "alert_start",  //1
            "alert_end",  //2
            "unhappy_face",  //3
            "check_status",  //4
            "manual_report",  //5
            "drive_test",  //6
            "call",  //7
            "sms",  //8
            "network_change",  //9
            "data_session",  //10
            "smstest",  //11
            "emailtest",  //12
            "testgroup",  //13
            "videotest",  //14
            "quest_testgroup",  //15
            "youtubetest",  //16
            "videotest_v2",  //17
            "questionnaire",  //18
            "cdcalltest",  //19
            "dataexperiencetest" //20
        )

        /**
         * Subtype names indexed by id, from 0 to 33. Ids 10 and 16 share the name speed_test, so
         * the stored name alone cannot tell them apart, while event_subtype_id can.
         */
        @JvmField
        val EVENT_SUBTYPES: Array<String> = arrayOf(
            "unknown",  //0
            "dropped_call",  //1
            "no_data",  //2
            "no_service",  //3
            "emergency_service",  //4
            "bad_quality",  //5
            "slow_data",  //6
            "user_specified",  //7
            "roaming",  //8
            "telephony_off",  //9
            "speed_test",  //10
            "drive_test",  //11
            "call",  //12
            "problem_call",  //13
            "spam",  //14
            "fraud",  //15
            "speed_test",  //16
            "wifi_connected",  //17
            "httppageload",  //18
            "call_setup_fail",  //19
            "service_tracker",  //20
            "mnc_change",  //21
            "first_roaming_internet",  //22
            "cell_change",  //23
            "signal_change",  //24
            "data_session",  //25
            "on_demand",  //26
            "scheduled",  //27
            "ringing_call",  //28
            "poi",  //29
            "roi",  //30
            "rate_app",  //31
            "rate_coverage",  //32
            "rate_operator" //33
        )

        /**
         * Export table for toJsonString; each row holds an internal key, an exported field and a
         * bundle. Bundle "null" puts the field at top level, and any other text names the nested
         * object that holds it. Several rows share a field name in different bundles, such as
         * utc_timestamp at top level and in each location bundle. A key with no row is never
         * exported to JSON.
         */
        @JvmField
        val fieldMappings: Array<Array<String>> = arrayOf(
            arrayOf("uid", "uid", "null"),
            arrayOf("event_permissions", "permissions", "null"),
            arrayOf("is_roaming", "is_roaming", "null"),
            arrayOf("is_vpn_enabled", "is_vpn_enabled", "null"),
            arrayOf("time_stamp", "utc_timestamp", "null"),
            arrayOf("time_stamp_zone", "time_zone", "null"),
            arrayOf("event_type", "event_type", "null"),
            arrayOf("service_state", "service_state", "null"),
            arrayOf("duplex_mode", "duplex_mode", "null"),
            arrayOf("call_state", "call_state", "null"),
            arrayOf("network_operator_name", "operator_name", "null"),
            arrayOf("battery_level", "battery_level", "null"),
            arrayOf("battery_status", "battery_status", "null"),
            arrayOf("gps_hardware_enabled", "gps_enabled", "null"),
            arrayOf("network_location_enabled", "network_location_enabled", "null"),
            arrayOf("device_language", "language", "null"),
            arrayOf("device_locale", "locale", "null"),
            arrayOf("screen_on", "is_screen_on", "null"),
            arrayOf("is_wifi_calling_active", "is_wifi_calling_active", "null"),
            arrayOf("is_dual_sim", "is_dual_sim", "null"),
            arrayOf("collection_sim_slot", "collection_sim_slot", "null"),
            arrayOf("is_voice_sim", "is_voice_sim", "null"),
            arrayOf("is_data_sim", "is_data_sim", "null"),
            arrayOf("is_using_carrier_aggregation", "is_using_carrier_aggregation", "null"),
            arrayOf("profile_id", "profile_id", "null"),
            arrayOf("primary_dns", "primary_dns", "null"),
            arrayOf("secondary_dns", "secondary_dns", "null"),

            arrayOf("network_type", "technology", "mobile_data"),
            arrayOf("mobile_data_state", "state", "mobile_data"),
            arrayOf("mobile_data_apn", "apn", "mobile_data"),
            arrayOf("nr_state", "nr_state", "mobile_data"),

            arrayOf("cell_location_gsm_cid", "cid", "serving_cell"),
            arrayOf("cell_location_gsm_lac", "lac", "serving_cell"),
            arrayOf("cell_location_gsm_tac", "tac", "serving_cell"),
            arrayOf("cell_location_gsm_rnc", "rnc", "serving_cell"),
            arrayOf("cell_location_gsm_psc", "psc", "serving_cell"),
            arrayOf("cell_location_gsm_mcc", "mcc", "serving_cell"),
            arrayOf("cell_location_gsm_mnc", "mnc", "serving_cell"),
            arrayOf("cell_location_type", "technology", "serving_cell"),
            arrayOf("cell_location_gsm_pci", "pci", "serving_cell"),
            arrayOf("signal_strength", "signal", "serving_cell"),
            arrayOf("signal_lte_cqi", "cqi", "serving_cell"),
            arrayOf("signal_lte_rsrq", "rsrq", "serving_cell"),
            arrayOf("signal_lte_rssnr", "snr", "serving_cell"),
            arrayOf("signal_gsm_bit_error_rate", "rxqual", "serving_cell"),
            arrayOf("signal_gsm_ecno", "ecno", "serving_cell"),
            arrayOf("signal_timing_advance", "timing_advance", "serving_cell"),
            arrayOf("cell_identity_bandwidth", "bandwidth", "serving_cell"),
            arrayOf("cell_location_gsm_arfcn", "arfcn", "serving_cell"),
            arrayOf("cell_neighbours", "cell_neighbours", "null"),

            arrayOf("location_activity", "location_activity", "null"),
            arrayOf("location_passive", "location_passive", "null"),

            arrayOf("gps_location_accuracy", "accuracy", "gps_location"),
            arrayOf("gps_location_lat", "latitude", "gps_location"),
            arrayOf("gps_location_lon", "longitude", "gps_location"),
            arrayOf("gps_location_alt", "altitude", "gps_location"),
            arrayOf("gps_location_vertical_accuracy", "vertical_accuracy", "gps_location"),
            arrayOf("gps_location_speed", "speed", "gps_location"),
            arrayOf("gps_location_bearing", "bearing", "gps_location"),
            arrayOf("gps_location_fix_time", "utc_timestamp", "gps_location"),

            arrayOf("network_location_accuracy", "accuracy", "network_location"),
            arrayOf("network_location_lat", "latitude", "network_location"),
            arrayOf("network_location_lon", "longitude", "network_location"),
            arrayOf("network_location_fix_time", "utc_timestamp", "network_location"),

            arrayOf("fused_location_accuracy", "accuracy", "fused_location"),
            arrayOf("fused_location_lat", "latitude", "fused_location"),
            arrayOf("fused_location_lon", "longitude", "fused_location"),
            arrayOf("fused_location_alt", "altitude", "fused_location"),
            arrayOf("fused_location_vertical_accuracy", "vertical_accuracy", "fused_location"),
            arrayOf("fused_location_speed", "speed", "fused_location"),
            arrayOf("fused_location_bearing", "bearing", "fused_location"),
            arrayOf("fused_location_fix_time", "utc_timestamp", "fused_location"),

            arrayOf("wifi_state", "wifi_state", "null"),
            arrayOf("wifi_hotspots", "wifi_in_range", "null"),

            arrayOf("auto_event_type", "type", "event_auto"),
            arrayOf("auto_duration", "duration", "event_auto"),
            arrayOf("auto_linked_uid", "linked_event_uid", "event_auto"),

            arrayOf("network_change_type", "type", "event_network_change"),

            arrayOf("wifi_type", "type", "event_wifi"),

            arrayOf("speedtest_event_type", "type", "event_speedtest"),
            arrayOf("download_max", "downlink_rate_max", "event_speedtest"),
            arrayOf("download_avg", "downlink_rate_avg", "event_speedtest"),
            arrayOf("download_size", "total_downloaded", "event_speedtest"),
            arrayOf("download_dns_time", "download_dns_time", "event_speedtest"),
            arrayOf("download_duration", "total_download_duration", "event_speedtest"),
            arrayOf("download_error_code", "download_error_code", "event_speedtest"),
            arrayOf("data_download_points", "download_points", "event_speedtest"),
            arrayOf("upload_avg", "uplink_rate_avg", "event_speedtest"),
            arrayOf("upload_max", "uplink_rate_max", "event_speedtest"),
            arrayOf("upload_size", "total_uploaded", "event_speedtest"),
            arrayOf("upload_dns_time", "upload_dns_time", "event_speedtest"),
            arrayOf("upload_duration", "total_upload_duration", "event_speedtest"),
            arrayOf("upload_error_code", "upload_error_code", "event_speedtest"),
            arrayOf("data_upload_points", "upload_points", "event_speedtest"),
            arrayOf("data_ping_time", "ping_time", "event_speedtest"),
            arrayOf("data_ping_jitter", "ping_jitter", "event_speedtest"),
            arrayOf("ping_dns_time", "ping_dns_time", "event_speedtest"),
            arrayOf("download_url", "download_url", "event_speedtest"),
            arrayOf("upload_url", "upload_url", "event_speedtest"),
            arrayOf("data_ping_url", "ping_url", "event_speedtest"),
            arrayOf("ping_error_code", "ping_error_code", "event_speedtest"),
            arrayOf(
                "download_multithreaded",
                "download_multithreaded",
                "event_speedtest"
            ), arrayOf("email_test_host_name", "hostname", "event_emailtest"),
            arrayOf("email_test_host_port", "port", "event_emailtest"),
            arrayOf("email_test_is_secure", "secure", "event_emailtest"),
            arrayOf("email_test_email_size", "size", "event_emailtest"),
            arrayOf("email_test_email_from", "email_from", "event_emailtest"),
            arrayOf("email_test_email_to", "email_to", "event_emailtest"),
            arrayOf("email_test_ping_time", "ping_time", "event_emailtest"),
            arrayOf("email_test_total_send_time", "total_time", "event_emailtest"),
            arrayOf("email_test_error_code", "error_code", "event_emailtest"),
            arrayOf("speedtestag_event_type", "type", "event_speedtestag"),
            arrayOf("browser_test_results", "event_httppageload", "null"),
            arrayOf("call_type", "type", "event_call"),
            arrayOf("call_duration", "duration", "event_call"),
            arrayOf("call_linked_uid", "linked_event_uid", "event_call"),
            arrayOf("modem_error_code", "modem_error_code", "event_call"),
            arrayOf("call_csfb_time", "csfb_time", "event_call"),
            arrayOf("is_wifi_call", "is_wifi_call", "event_call"),
            arrayOf("video_test_setup_time", "setup_time", "event_videostreamtest"),
            arrayOf(
                "video_test_download_speed_min",
                "download_rate_min",
                "event_videostreamtest"
            ),
            arrayOf(
                "video_test_download_speed_avg",
                "download_rate_avg",
                "event_videostreamtest"
            ),
            arrayOf(
                "video_test_download_speed_max",
                "download_rate_max",
                "event_videostreamtest"
            ),
            arrayOf(
                "video_test_total_downloaded",
                "total_downloaded",
                "event_videostreamtest"
            ),
            arrayOf(
                "video_test_total_download_duration",
                "total_download_duration",
                "event_videostreamtest"
            ),
            arrayOf("video_test_tests", "tests", "event_videostreamtest"),
            arrayOf(
                "video_test_download_points",
                "download_points",
                "event_videostreamtest"
            ), arrayOf("video_test_url", "url", "event_videostreamtest"),
            arrayOf("video_test_error_code", "error_code", "event_videostreamtest"),
            arrayOf(
                "dataexperience_test_setup_time",
                "download_setup_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_download_50kb_time",
                "download_50kb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_download_100k_downloadb_time",
                "download_100kb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_download_250kb_time",
                "download_250kb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_download_500kb_time",
                "download_500kb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_download_1mb_time",
                "download_1mb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_download_2mb_time",
                "download_2mb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_download_4mb_time",
                "download_4mb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_download_8mb_time",
                "download_8mb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_download_16mb_time",
                "download_16mb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_download_dns_time",
                "download_dns_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_download_error",
                "download_error",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_download_url",
                "download_url",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_upload_50kb_time",
                "upload_50kb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_upload_250kb_time",
                "upload_250kb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_upload_500kb_time",
                "upload_500kb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_upload_1mb_time",
                "upload_1mb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_upload_2mb_time",
                "upload_2mb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_upload_4mb_time",
                "upload_4mb_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_upload_dns_time",
                "upload_dns_time",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_upload_error",
                "upload_error",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_upload_url",
                "upload_url",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_ping_latency",
                "ping_latency",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_ping_jitter",
                "ping_jitter",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_ping_packet_loss",
                "ping_packet_loss",
                "event_dataexperiencetest"
            ),
            arrayOf(
                "dataexperience_test_ping_dns_time",
                "ping_dns_time",
                "event_dataexperiencetest"
            ),
            arrayOf("dataexperience_test_ping_error", "ping_error", "event_dataexperiencetest"),
            arrayOf("dataexperience_test_ping_url", "ping_url", "event_dataexperiencetest"),
            arrayOf(
                "videostream_session_uid",
                "videostream_session_uid",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_sequence_number",
                "videostream_sequence_number",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_sequence_duation",
                "videostream_sequence_duation",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_sequence_position",
                "videostream_sequence_position",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_media_type",
                "videostream_media_type",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_media_stream_type",
                "videostream_media_stream_type",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_media_duration",
                "videostream_media_duration",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_video_width",
                "videostream_video_width",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_video_height",
                "videostream_video_height",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_video_framerate",
                "videostream_video_framerate",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_video_bitrate",
                "videostream_video_bitrate",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_audio_sampling_rate",
                "videostream_audio_sampling_rate",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_audio_num_of_channels",
                "videostream_audio_num_of_channels",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_audio_bitrate",
                "videostream_audio_bitrate",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_close_reason",
                "videostream_close_reason",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_playback_position",
                "videostream_playback_position",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_average_bitrate",
                "videostream_average_bitrate",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_init_buffer_time",
                "videostream_init_buffer_time",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_init_buffer_size",
                "videostream_init_buffer_size",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_playback_buffer_count",
                "videostream_playback_buffer_count",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_playback_buffer_time",
                "videostream_playback_buffer_time",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_playback_buffer_size",
                "videostream_playback_buffer_size",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_seek_buffer_count",
                "videostream_seek_buffer_count",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_seek_buffer_time",
                "videostream_seek_buffer_time",
                "event_videostreamsession"
            ),
            arrayOf(
                "videostream_seek_buffer_size",
                "videostream_seek_buffer_size",
                "event_videostreamsession"
            ),
            arrayOf("videostream_pause_count", "videostream_pause_count", "event_videostreamsession"),
            arrayOf("videostream_pause_time", "videostream_pause_time", "event_videostreamsession"),
            arrayOf("videostream_seek_count", "videostream_seek_count", "event_videostreamsession")
        )

        /**
         * Maps activity text to the Avro enum. Indoors and outdoors are compared with the
         * LocationEnvironment values, and the others with literals. null or unknown text gives
         * null.
         */
        fun getLocationActivity(locationActivity: String?): LocationActivityEnum? {
            if (locationActivity == "still") {
                return LocationActivityEnum.STILL
            } else if (locationActivity == LocationEnvironment.INDOORS.value) {
                return LocationActivityEnum.INDOORS
            } else if (locationActivity == LocationEnvironment.OUTDOORS.value) {
                return LocationActivityEnum.OUTDOORS
            } else if (locationActivity == "on_foot") {
                return LocationActivityEnum.ON_FOOT
            } else if (locationActivity == "running") {
                return LocationActivityEnum.RUNNING
            } else if (locationActivity == "in_vehicle") {
                return LocationActivityEnum.IN_VEHICLE
            } else if (locationActivity == "on_bicycle") {
                return LocationActivityEnum.ON_BICYCLE
            } else if (locationActivity == "walking") {
                return LocationActivityEnum.WALKING
            }
            return null
        }
    }
}
