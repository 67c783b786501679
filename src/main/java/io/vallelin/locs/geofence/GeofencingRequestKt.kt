/*
 * Builds a circular Play Services geofence from one stored entity, copying its id, centre, radius
 * and timing fields.
 */
@file:JvmName("GeofencingRequestKt")

package io.vallelin.locs.geofence

import com.google.android.gms.location.Geofence
import io.vallelin.persistence.db.entity.GeoFenceEntity

/**
 * The default mask ORs enter, exit and dwell (1|2|4 = 7); the loitering delay only matters for
 * dwell.
 */
fun GeoFenceEntity.toGmsGeofence(transitionTypes: Int = Geofence.GEOFENCE_TRANSITION_ENTER or
        Geofence.GEOFENCE_TRANSITION_EXIT or Geofence.GEOFENCE_TRANSITION_DWELL): Geofence {

    return Geofence.Builder().setRequestId(requestId)
            .setCircularRegion(lat, lng, radius)
            .setNotificationResponsiveness(notificationResponsiveness)
            .setExpirationDuration(expirationDuration)
            .setLoiteringDelay(loiteringDelay)
            .setTransitionTypes(transitionTypes)
            .build()
}
