package sdk.network.data.remote.webbrowsing

import androidx.annotation.Keep

/**
 * Root konfiguracija za web browsing feature.
 */

@Keep
data class WebBrowsingConfig(
    val blocks: List<WebBrowsingBlockConfig> = listOf(
        WebBrowsingBlockConfig(
            uniqueId = null,
            deleted = false,
            targetUrls = listOf(

                TargetUrlConfig(url = "https://www.kepler-wo.at/"),
                TargetUrlConfig(url = "http://www.blic.rs/"),
                TargetUrlConfig(url = "https://www.kurir.rs/")
            ),
            countryUrlOverrides = emptyMap())
    ),

    // Maksimum izvrsavanja po mesecu
    val maximumExecutionPerMonthMobile: Int = 0,
    val maximumExecutionPerMonthWiFi: Int = 0
)
