package sdk.network.data.remote.webbrowsing

import androidx.annotation.Keep

/**
 * Konfiguracija jednog test url-a
 *
 * @property meta1     Dopunska kolona
 * @property meta2     Dopunska kolona
 * @property url       URL stranice koja se testira
 */

@Keep
data class TargetUrlConfig(

    var url: String = "",
    var meta1: String? = null,
    var meta2: String? = null
)
