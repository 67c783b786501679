/*
 * Converts a push token registration body between JSON and APIBody.RegisterPushTokenBody, where
 * push_token may be left out. While reading, mask0 records whether push_token was seen. If it was,
 * the primary constructor is called directly. Otherwise a constructor taking a defaults mask is
 * looked up by reflection, cached in constructorRef and given the mask so that the class fills in
 * pushToken itself. toJson always writes all four keys.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APIBody_RegisterPushTokenBodyJsonAdapter(moshi: Moshi) : JsonAdapter<APIBody.RegisterPushTokenBody>() {
    /**
     * The index of each name here selects the matching when branch in fromJson, so the two must
     * stay in the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("app_codename",
            "device_token",
            "push_token",
            "firebase_push_token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "appCodename")

    /**
     * Only firebase_push_token goes through this adapter, and its branch keeps a null result
     * instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "firebasePushToken")

    @Volatile
    private var constructorRef: Constructor<APIBody.RegisterPushTokenBody>? = null

    override fun fromJson(reader: JsonReader): APIBody.RegisterPushTokenBody {
        var appCodename: String? = null
        var deviceToken: String? = null
        var pushToken: String? = null
        var firebasePushToken: String? = null
        reader.beginObject()
        // Every bit starts set; bit 2 (value 4) belongs to pushToken, and a set bit tells the
        // defaults constructor to use that parameter's default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> appCodename = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appCodename", "app_codename", reader)
                1 -> deviceToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceToken", "device_token", reader)
                2 -> {
                    pushToken = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("pushToken", "push_token", reader)
                    // 0xfffffffb is all ones except bit 2, so a mask of -1 becomes -5 once a
                    // non-null push_token has been read.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                // firebasePushToken is not tracked by this branch; a null or absent value simply
                // leaves the local null.
                3 -> firebasePushToken = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its whole value keeps unknown keys from failing
                    // the read.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals -5 only when push_token was read, and that bit is cleared only after a
        // non-null value, so pushToken!! cannot fail in this branch.
        if (mask0 == 0xfffffffb.toInt()) {
            // All parameters - except those indicating fields with default values - were present.
            return APIBody.RegisterPushTokenBody(
                appCodename = appCodename ?: throw Util.missingProperty("appCodename", "app_codename", reader),
                deviceToken = deviceToken ?: throw Util.missingProperty("deviceToken", "device_token", reader),
                pushToken = pushToken!!,
                firebasePushToken = firebasePushToken
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor marker for fields with
            // default values.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    APIBody.RegisterPushTokenBody::class.java.getDeclaredConstructor(
                            String::class.java, String::class.java, String::class.java,
                            String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The lookup asks for four String parameters, an int mask and the defaults marker, the
            // shape Kotlin gives a constructor with default parameters; with mask -1, bit 2 is
            // set, so the null pushToken passed here is ignored in favour of the default, while
            // absent required fields still throw missingProperty first.
            return localConstructor.newInstance(
                    appCodename ?: throw Util.missingProperty("appCodename", "app_codename", reader),
                    deviceToken ?: throw Util.missingProperty("deviceToken", "device_token", reader),
                    pushToken,
                    firebasePushToken,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: APIBody.RegisterPushTokenBody?) {
        // A null body throws; nullSafe() must wrap this adapter to emit JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_codename")
        stringAdapter.toJson(writer, value.appCodename)
        writer.name("device_token")
        stringAdapter.toJson(writer, value.deviceToken)
        writer.name("push_token")
        stringAdapter.toJson(writer, value.pushToken)
        writer.name("firebase_push_token")
        nullableStringAdapter.toJson(writer, value.firebasePushToken)
        writer.endObject()
    }

    /**
     * The capacity of 51 equals 21 prefix characters, 29 for APIBody.RegisterPushTokenBody and 1
     * for the parenthesis.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("APIBody.RegisterPushTokenBody").append(')')
    }
}
