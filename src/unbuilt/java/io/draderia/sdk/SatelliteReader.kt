/*
 * Builds Satellite records from the latest GNSS status, but only when remote config explicitly
 * enables satellites. readSatellites checks the config, then the status and its count, and
 * converts each index through toSatellite. toSatellite reads per-satellite values from GnssStatus
 * and fills the optional fields only when VersionCheck allows them.
 */
package io.draderia.sdk

import android.location.GnssStatus

internal object SatelliteReader {

    private fun getSatellitesConfig(): SatellitesConfig? {
        return ConfigSource.getRemoteConfig()?.satellitesConfig
    }

    fun readSatellites(): List<Satellite>? {
        val config = getSatellitesConfig()
        // A missing config and a null enabled flag are both treated as disabled.
        if (config?.enabled != true) return null

        val status = GnssStatusHolder.current() ?: return null
        val count = status.satelliteCount
        // A zero count yields null instead of an empty list, so every no-data case reaches callers
        // as null.
        if (count == 0) return null

        val satellites = (0 until count).map { i -> toSatellite(status, i) }
        return if (satellites.isEmpty()) null else satellites
    }

    private fun toSatellite(status: GnssStatus, i: Int): Satellite {
        val basebandCn0DbHz = if (VersionCheck.hasBasebandCn0()) {
            status.getBasebandCn0DbHz(i)
        } else null

        // Carrier frequency also needs the per-index flag, because a given satellite may not
        // report one.
        val carrierFrequencyHz = if (VersionCheck.hasCarrierFrequency() && status.hasCarrierFrequencyHz(i)) {
            status.getCarrierFrequencyHz(i)
        } else null

        return Satellite(
            azimuthDegrees = status.getAzimuthDegrees(i),
            basebandCn0DbHz = basebandCn0DbHz,
            carrierFrequencyHz = carrierFrequencyHz,
            cn0DbHz = status.getCn0DbHz(i),
            constellationType = ConstellationMapper.map(status.getConstellationType(i)),
            elevationDegrees = status.getElevationDegrees(i),
            hasAlmanacData = status.hasAlmanacData(i),
            hasEphemerisData = status.hasEphemerisData(i),
            svid = status.getSvid(i),
            usedInFix = status.usedInFix(i)
        )
    }
}
