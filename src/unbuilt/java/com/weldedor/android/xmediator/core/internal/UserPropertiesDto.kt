/*
 * Converts UserProperties into a DTO that Gson writes under "app_user_id" and keys that start with
 * a literal "$", since the backslash escapes Kotlin templates. A blank or null user ID becomes
 * null. Purchase summary fields and attribution are null when those objects are absent. Custom
 * properties are always included.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.google.gson.annotations.SerializedName
import java.util.Date

internal class UserPropertiesDto(
    @SerializedName("app_user_id")
    private val appUserId: String?,
    @SerializedName("\$install_date")
    private val installDate: Long?,
    @SerializedName("\$lt_iap_count")
    private val iapCount: Int?,
    @SerializedName("\$lt_iap_spend")
    private val iapSpend: Double?,
    @SerializedName("\$iap_currency")
    private val iapCurrency: String?,
    @SerializedName("\$cp")
    private val customProperties: Map<String, Any>,
    @SerializedName("\$plugins")
    private val plugins: Map<String, Any>?,
) {

    internal object Mapper{
        fun fromUserProperties(properties: UserProperties): UserPropertiesDto =
            UserPropertiesDto(
                appUserId = properties.userId.takeUnless { it.isNullOrBlank() },
                installDate = properties.installDate?.let { installDate: Date -> installDate.time / 1000 },
                iapCount = properties.purchaseSummary?.numberOfPurchases,
                iapSpend = properties.purchaseSummary?.totalAmountSpent,
                iapCurrency = properties.purchaseSummary?.currencyCode,
                customProperties = properties.customProperties.all,
                plugins = properties.attribution?.all
            )
    }
}
