/*
 * Converts DetectedActivity values and lists to JSON strings and back so Room can store them in a
 * single text column, all through the shared gson instance.
 */
package io.vallelin.persistence.db.converters

import androidx.room.TypeConverter
import com.google.android.gms.location.DetectedActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DetectedActivityConverter {
    companion object {
        internal var gson = Gson()

        @TypeConverter
        @JvmStatic
        fun activityListToJson(detectedActivity: List<DetectedActivity>): String {
            // The TypeToken keeps the element type that erasure would drop, so the JSON is written
            // for List<DetectedActivity>.
            val type = object : TypeToken<List<DetectedActivity>>() {}.type
            return gson.toJson(detectedActivity, type)
        }

        @TypeConverter
        @JvmStatic
        fun activityToJson(detectedActivity: DetectedActivity): String {
            return gson.toJson(detectedActivity)
        }

        @TypeConverter
        @JvmStatic
        fun jsonToActivity(json: String): DetectedActivity {
            val listType = object : TypeToken<DetectedActivity>() {}.type
            return gson.fromJson(json, listType)
        }

        @TypeConverter
        @JvmStatic
        fun jsonToActivityList(json: String): List<DetectedActivity> {
            // Without the full list type Gson would rebuild the elements as generic maps instead
            // of DetectedActivity objects.
            val listType = object : TypeToken<List<DetectedActivity>>() {}.type
            return gson.fromJson(json, listType)
        }
    }
}
