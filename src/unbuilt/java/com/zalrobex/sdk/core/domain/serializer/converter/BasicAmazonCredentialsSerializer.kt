/*
 * Converts an AmazonCredentialsModel to and from a JsonObject holding key, secret and expiry.
 * serialize writes all three values every time. The nested AmazonCredentials parses them back,
 * taking any missing value from AmazonAccessCredentials.Default.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AmazonAccessCredentials
import com.zalrobex.weplansdk.AmazonCredentialsModel
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class BasicAmazonCredentialsSerializer : ItemSerializer<AmazonCredentialsModel> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AmazonCredentialsModel? {
        json ?: return null

        return AmazonCredentials(json as JsonObject)
    }

    override fun serialize(src: AmazonCredentialsModel?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        src ?: return null

        return JsonObject().apply {
            addProperty(Field.key, src.key)
            addProperty(Field.secret, src.secret)
            // The expiry is stored as the WeplanDate millis long under the key "expiresAt" rather
            // than "expireDate".
            addProperty(Field.expireDate, src.expireDate.millis)
        }
    }

    private object Field {
        const val key = "key"
        const val secret = "secret"
        const val expireDate = "expiresAt"
    }

    class AmazonCredentials(json: JsonObject) : AmazonCredentialsModel {
        override val key: String = json.get(Field.key)?.asString ?: AmazonAccessCredentials.Default.key
        override val secret: String = json.get(Field.secret)?.asString ?: AmazonAccessCredentials.Default.secret
        /**
         * A present value is rebuilt with WeplanDate(asLong), which mirrors the millis written by
         * serialize. An absent one uses the default expiry.
         */
        override val expireDate: WeplanDate = json.get(Field.expireDate)?.run { WeplanDate(asLong) } ?: AmazonAccessCredentials.Default.expireDate
    }
}
