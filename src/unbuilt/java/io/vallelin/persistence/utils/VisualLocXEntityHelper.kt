/*
 * Makes VisualLocXEntity copies of LocXEntity records. convert copies one record field by field
 * into a new object, and convertLocXToVisualLocX applies it to each element of a list, logging the
 * counts before and after.
 */
package io.vallelin.persistence.utils

import io.vallelin.persistence.db.entity.LocXEntity
import io.vallelin.persistence.db.entity.VisualLocXEntity
import timber.log.Timber as XLog

object VisualLocXEntityHelper {


    /**
     * Method that converts a [LocXEntity] to a [VisualLocXEntity].
     *
     * @param locXEntity [LocXEntity]
     */
    fun convert(locXEntity: LocXEntity): VisualLocXEntity {
        // A new instance is created on every call, and the source entity is only read, never
        // assigned to.
        val vLocXEntity = VisualLocXEntity()

        // Each field is copied under the same name, so a field added to both entities must also be
        // added here or it will not be copied.
        vLocXEntity.lat = locXEntity.lat
        vLocXEntity.lng = locXEntity.lng
        vLocXEntity.alt = locXEntity.alt
        vLocXEntity.horz_acc = locXEntity.horz_acc
        vLocXEntity.vert_acc = locXEntity.vert_acc
        vLocXEntity.hdng = locXEntity.hdng
        vLocXEntity.speed = locXEntity.speed
        vLocXEntity.loc_at = locXEntity.loc_at
        vLocXEntity.capt_at = locXEntity.capt_at
        vLocXEntity.net = locXEntity.net
        vLocXEntity.bat = locXEntity.bat
        vLocXEntity.bgrnd = locXEntity.bgrnd
        vLocXEntity.ipv4 = locXEntity.ipv4
        vLocXEntity.ipv6 = locXEntity.ipv6
        vLocXEntity.provider = locXEntity.provider
        vLocXEntity.wifi_ssid = locXEntity.wifi_ssid
        vLocXEntity.wifi_bssid = locXEntity.wifi_bssid
        vLocXEntity.createdAt = locXEntity.createdAt

        return vLocXEntity
    }


    /**
     * Receives a @param [locXEntityList] of type [LocXEntity] and converts to @return
     * List<[VisualLocXEntity]>
     *
     * @param locXEntityList List<[LocXEntity]>
     * @return the converted entities, empty if [locXEntityList] is null or empty
     */
    fun convertLocXToVisualLocX(locXEntityList: List<LocXEntity>?): List<VisualLocXEntity> {
        // The result is never null: a null or empty input returns this empty list without logging.
        val visualLocXEntities = arrayListOf<VisualLocXEntity>()

        locXEntityList?.let {

            if (it.isNotEmpty()) {

                XLog.Forest.i("convertLocXToVisualLocX, start, locXEntityList.size = "
                    + it.size)

                // Order is kept and each input gives one output, so 3 entities yield a list of 3.
                it.forEach {
                    visualLocXEntities.add(convert(it))
                }

                // The two sizes logged are equal, since each element was converted and added once.
                XLog.Forest.i("convertLocXToVisualLocX, end, locXEntityList.size = "
                    + it.size + " visualLocXEntities.size = " + visualLocXEntities.size)
            }
        }
        return visualLocXEntities
    }
}
