/*
 * Holds one recorded event as a mutable data class whose fields Gson reads and writes under the
 * JSON key names kept in the companion object. The default date string is computed from the time
 * given at construction, so changing time later does not update it.
 */
package io.vallelin.persistence.db.entity

import com.google.gson.annotations.SerializedName

import io.vallelin.utils.time.DateUtils

/**
 * Event Entity.
 *
 * @property time [Long] - Unix Timestamp.
 * @property tag [String]
 * @property dayMonthYear [String] - date formatted from [time].
 * @property totalSent [Integer]
 * @property data [String]
 * @property generic [String]
 * @property durationMillis [Long]
 * @property id [Long]
 */
@SuppressWarnings("WeakerAccess")
data class EventEntity @JvmOverloads constructor(@SerializedName(EventEntity.TIME)
                                   var time: Long = System.currentTimeMillis(),
                                   @SerializedName(EventEntity.TAG)
                                   var tag: String = "",
                                   @SerializedName(EventEntity.DURATION_MILLIS)
                                   var durationMillis: Long = -1,
                                   @SerializedName(EventEntity.DAY_MONTH_YEAR)
                                   var dayMonthYear: String = DateUtils.formatDayMonthYear(time),
                                   @SerializedName(EventEntity.TOTAL_SENT)
                                   var totalSent: Int = -1,
                                   @SerializedName(EventEntity.DATA)
                                   var data: String = "",
                                   @SerializedName(EventEntity.GENERIC)
                                   var generic: String = "",
                                   @SerializedName(EventEntity.ID)
                                   var id: Long = 0) {

    /**
     * The keys are const because annotation arguments must be compile-time constants. TABLE_NAME
     * sits beside the keys, but no annotation uses it.
     */
    companion object {

        //table name
        const val TABLE_NAME = "event_entity"

        //JSON fields
        const val ID = "id"
        /**
         * Renaming a key changes the JSON field name for both writing and reading, so JSON that
         * still uses the old name would no longer fill that field.
         */
        const val GENERIC = "generic"
        const val DATA = "data"
        const val TOTAL_SENT = "total_sent"
        const val DAY_MONTH_YEAR = "day_month_year"
        const val TAG = "tag"
        const val TIME = "time"
        const val DURATION_MILLIS = "duration_millis"

    }

}
