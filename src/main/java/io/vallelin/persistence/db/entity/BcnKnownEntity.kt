package io.vallelin.persistence.db.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Bcn known entity.
 *
 * @property id [Integer]
 * @property isLocal [Boolean]
 * @property uuid [String] - beacons UUID.
 * @property major [String] - beacons Major.
 * @property minor [String] - beacons Minor
 * @property hasThree [Boolean]
 * @property updatedAt [Long]
 * @property device_lat [String] - Device latitude
 * @property device_lng [String] - Device longitude
 *
 * @see [Serializable]
 */
@SuppressWarnings("WeakerAccess")
data class BcnKnownEntity @JvmOverloads constructor(@SerializedName("id")
                                              var id: Int = 0,
                                              @SerializedName("uuid")
                                              var uuid: String = "",
                                              @SerializedName("major")
                                              var major: String = "",
                                              @SerializedName("minor")
                                              var minor: String = "",
                                              @SerializedName("isLocal")
                                              var isLocal: Boolean = false,
                                              @SerializedName("hasThree")
                                              var hasThree: Boolean = false,
                                              @SerializedName("updatedAt")
                                              var updatedAt: Long = -1L,
                                              @SerializedName("device_lat")
                                              var device_lat: String = "",
                                              @SerializedName("device_lng")
                                              var device_lng: String = ""): Serializable {

    /**
     * Written out by hand, so this overrides the generated data class version. A property added to
     * the constructor won't show up here unless it is also added to this string.
     */
    override fun toString(): String {
        // String fields are wrapped in single quotes so an empty value prints as '' and stays
        // visible. Numbers and booleans are not quoted.
        return "BcnKnownEntity(id=$id, uuid='$uuid', major='$major', minor='$minor', isLocal=$isLocal, " +
                "hasThree=$hasThree, updatedAt=$updatedAt, device_lat='$device_lat', device_lng='$device_lng')"
    }

}
