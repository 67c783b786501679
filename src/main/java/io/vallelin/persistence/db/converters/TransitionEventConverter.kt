/*
 * Serializes ActivityTransitionEvent values and lists to JSON for Room and parses them back,
 * sharing one Gson instance that, being an internal var, can be replaced anywhere in the module.
 */
package io.vallelin.persistence.db.converters

import androidx.room.TypeConverter
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class TransitionEventConverter {
    companion object {
        internal var gson = Gson()

        @TypeConverter
        @JvmStatic
        fun eventListToJson(detectedActivity: List<ActivityTransitionEvent>): String {
            // Passing the captured generic type makes Gson serialize each element as
            // ActivityTransitionEvent.
            val type = object : TypeToken<List<ActivityTransitionEvent>>() {}.type
            return gson.toJson(detectedActivity, type)
        }

        @TypeConverter
        @JvmStatic
        fun eventToJson(detectedActivity: ActivityTransitionEvent): String {
            return gson.toJson(detectedActivity)
        }

        @TypeConverter
        @JvmStatic
        fun jsonToEvent(json: String): ActivityTransitionEvent {
            val listType = object : TypeToken<ActivityTransitionEvent>() {}.type
            return gson.fromJson(json, listType)
        }

        @TypeConverter
        @JvmStatic
        fun jsonToEventList(json: String): List<ActivityTransitionEvent> {
            // The full list type lets Gson rebuild ActivityTransitionEvent elements, where a raw
            // List would give generic maps.
            val listType = object : TypeToken<List<ActivityTransitionEvent>>() {}.type
            return gson.fromJson(json, listType)
        }
    }
}
