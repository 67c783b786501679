/*
 * Stores an Int list in one text column as JSON and restores it, mapping null or empty input to an
 * empty list in both directions.
 */
package io.vallelin.persistence.db.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class IntTypeConverters {
    companion object {
        internal var gson = Gson()

        @TypeConverter
        @JvmStatic
        fun listToString(someObjects: List<Int>?): String {

            if (someObjects == null || someObjects.isEmpty()) {
                // Yields the text "[]", which stringToList parses back to an empty list.
                return emptyList<Int>().toString()
            }

            return gson.toJson(someObjects)
        }

        @TypeConverter
        @JvmStatic
        fun stringToList(data: String?): List<Int> {

            if (data == null || data.isEmpty()) {
                return emptyList()
            }

            val listType = object : TypeToken<List<Int>>() {}.type
            return gson.fromJson(data, listType)
        }
    }
}
