package sdk.network.data.remote.webbrowsing

import androidx.annotation.Keep

/**
 * Konfiguracija jednog bloka
 *
 * @property uniqueId                       Jedinstven identifikator bloka
 * @property deleted                        Da li je blok obrisan
 * @property targetUrls                     Lista url-ova koji se testiraju
 * @property fixedTimeMeasurementWindowMs   Prozor merenja FIXED_TIME
 * @property pageLoadTimeoutMs              Timeout ucitavanja stranice
 * @property fixedDataMeasurementTargetBytes Ciljni broj bajtova FIXED_DATA
 * @property networkIdleWindowMs            Prozor neaktivnosti mreze
 * @property countryUrlOverrides            Specifican skup url-ova po zemlji
 */

@Keep
data class WebBrowsingBlockConfig(

    val uniqueId: String? = null,
    val deleted: Boolean = false,
    val targetUrls: List<TargetUrlConfig> = emptyList(),
    val pageLoadTimeoutMs: Long = 20_000L,
    val fixedTimeMeasurementWindowMs: Long = 3_000L,
    val fixedDataMeasurementTargetBytes: Long = 512L * 1024L,
    val networkIdleWindowMs: Long = 2_000L,
    val countryUrlOverrides: Map<String, List<TargetUrlConfig>> = emptyMap()
)
