/*
 * Builds a JsonObject for a SubscriptionSyncable by hand. It holds the account id, optional
 * location and wifi data, echo IP info, the SIM subscription list and the ids of the data, voice
 * and SMS subscriptions. Nested values go through one Gson in the companion, where
 * PhoneSimSubscription is routed to the nested InternalPhoneSimSubscriptionSerializer, which
 * writes eight fields per subscription.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.serializer.converter.AnonymousEchoIpInfoSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.LocationSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.WifiDataSerializer
import com.zalrobex.weplansdk.EchoIpInfo
import com.zalrobex.weplansdk.PhoneSimSubscription
import com.zalrobex.weplansdk.SubscriptionSyncable
import com.zalrobex.weplansdk.WifiDataReadable
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SubscriptionSyncableSerializer: JsonSerializer<SubscriptionSyncable> {

    companion object SubscriptionSyncableCompanion {
        /**
         * The TypeToken keeps List<PhoneSimSubscription>, so each list element reaches the
         * registered subscription serializer.
         */
        private val subscriptionListType = object : TypeToken<List<PhoneSimSubscription>>() {}.type
        private val gson = GsonBuilder()
            .registerTypeHierarchyAdapter(LocationReadable::class.java, LocationSerializer())
            .registerTypeHierarchyAdapter(EchoIpInfo::class.java, AnonymousEchoIpInfoSerializer())
            .registerTypeHierarchyAdapter(PhoneSimSubscription::class.java, InternalPhoneSimSubscriptionSerializer())
            .registerTypeHierarchyAdapter(WifiDataReadable::class.java, WifiDataSerializer())
            .create()
    }

    override fun serialize(
        src: SubscriptionSyncable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A null source yields null.
        src ?: return null

        val jsonObject = JsonObject().apply {
            addProperty("accountId", src.accountId)
            // location and wifiData are added only when present, while echoLocation and
            // subscriptionList are always added.
            src.location?.apply {
                add("location", gson.toJsonTree(this, LocationReadable::class.java))
            }
            add("echoLocation", gson.toJsonTree(src.getEchoIpInfo(), EchoIpInfo::class.java))

            src.wifiData?.apply {
                add("wifiData", gson.toJsonTree(this, WifiDataReadable::class.java))
            }
            add("subscriptionList", gson.toJsonTree(src.getSubscriptionList(), subscriptionListType))
            // A missing subscription is written as -1; for example, no voice subscription gives
            // voiceSubscriptionId -1.
            addProperty("dataSubscriptionId", src.getDataSubscription()?.subscriptionId ?: -1)
            addProperty("voiceSubscriptionId", src.getVoiceSubscription()?.subscriptionId ?: -1)
            addProperty("smsSubscriptionId", src.getSmsSubscription()?.subscriptionId ?: -1)
        }
        return jsonObject
    }

    /**
     * Writes one SIM subscription as a flat object. Slot index and SIM state come from getters,
     * and the state is written as its state code.
     */
    class InternalPhoneSimSubscriptionSerializer: JsonSerializer<PhoneSimSubscription> {

        companion object InternalPhoneSimCompanion

        override fun serialize(
            src: PhoneSimSubscription?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            // A null subscription yields null.
            src ?: return null

            return JsonObject().apply {
                addProperty("subscriptionId", src.subscriptionId)
                addProperty("slotIndex", src.getSlotIndex())
                addProperty("simState", src.getSimState().getStateCode())
                addProperty("mcc", src.mcc)
                addProperty("mnc", src.mnc)
                addProperty("carrierName", src.carrierName)
                addProperty("displayName", src.displayName)
                addProperty("countryIso", src.countryIso)
            }
        }
    }
}
