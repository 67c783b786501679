package sdk.network.data.local.db

import android.content.ContentValues

import androidx.annotation.Keep

import sdk.data.enums.MeasurementType

/**
 * Represents a single data measurement record.
 *
 * Annotated with [Keep] so the class and its members are neither removed nor obfuscated.
 *
 * @property id Unique identifier of the measurement (nullable before saving).
 * @property timestamp Time when the data was recorded.
 * @property type Type of the measurement.
 * @property data Measurement data as a string.
 */
@Keep
open class Measurement(
    open val id: Long? = null,
    open val timestamp: Long,
    open val type: MeasurementType,
    open val data: String
) {
    override fun toString(): String {
        return "Measurement(id=$id, timestamp=$timestamp, type=$type, data='$data')"
    }

    /**
     * Equality includes id, so an unsaved record with a null id never equals its saved copy, even
     * when all other fields match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Measurement) return false

        if (id != other.id) return false
        if (timestamp != other.timestamp) return false
        if (type != other.type) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's nullable hashCode yields 0 for a null id, so unsaved records still hash without
        // throwing.
        var result = id.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }
    /**
     * The id is not written, and type is stored by its enum name, so renaming a MeasurementType
     * constant changes the stored value.
     */
    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            put("timestamp", timestamp)
            put("measurement_type", type.name)
            put("measurement_value", data)
        }
    }
}
