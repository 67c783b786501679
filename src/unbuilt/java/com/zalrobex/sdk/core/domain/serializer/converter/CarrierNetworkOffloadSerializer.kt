/*
 * Converts a CarrierNetworkOffloadModel to and from a JsonObject holding two booleans, the merged
 * and unmerged offload flags. serialize always writes both flags. The nested CarrierNetworkOffload
 * reads them back and uses CarrierNetworkOffloadModel.Default for any key that is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CarrierNetworkOffloadModel
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class CarrierNetworkOffloadSerializer : ItemSerializer<CarrierNetworkOffloadModel> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): CarrierNetworkOffloadModel? {
        json ?: return null

        return CarrierNetworkOffload(json as JsonObject)
    }

    override fun serialize(src: CarrierNetworkOffloadModel?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        src ?: return null

        return JsonObject().apply {
            // The stored key names, "enabledMerged" and "enabledUnmerged", reverse the word order
            // of the property names.
            addProperty(Field.mergedEnabled, src.mergedEnabled)
            addProperty(Field.unmergedEnabled, src.unmergedEnabled)
        }
    }

    private object Field {
        const val mergedEnabled = "enabledMerged"
        const val unmergedEnabled = "enabledUnmerged"
    }

    /**
     * Each flag falls back on its own, so an object holding only "enabledMerged" still yields the
     * default unmergedEnabled.
     */
    class CarrierNetworkOffload(json: JsonObject) : CarrierNetworkOffloadModel {
        override val mergedEnabled: Boolean = json.get(Field.mergedEnabled)?.asBoolean ?: CarrierNetworkOffloadModel.Default.mergedEnabled
        override val unmergedEnabled: Boolean = json.get(Field.unmergedEnabled)?.asBoolean ?: CarrierNetworkOffloadModel.Default.unmergedEnabled
    }
}
