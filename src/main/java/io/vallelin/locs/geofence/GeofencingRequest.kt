/*
 * Pairs stored geofence entities with an initial-trigger flag and converts both into a Play
 * Services geofencing request.
 */
package io.vallelin.locs.geofence

import io.vallelin.persistence.db.entity.GeoFenceEntity

data class GeofencingRequest(val geofences: List<GeoFenceEntity>,
                             val initialTrigger: Int = com.google.android.gms.location.GeofencingRequest.INITIAL_TRIGGER_ENTER) {

    /**
     * Each entity is mapped with its default transition mask.
     */
    fun toGmsGeofencingRequest(): com.google.android.gms.location.GeofencingRequest {
        return com.google.android.gms.location.GeofencingRequest.Builder()
                .addGeofences(geofences.map { it.toGmsGeofence() })
                .setInitialTrigger(initialTrigger).build()

    }
}
