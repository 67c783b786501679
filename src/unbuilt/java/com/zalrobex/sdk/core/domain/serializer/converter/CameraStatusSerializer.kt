/*
 * Converts a CameraStatusModel, which is a list of active cameras, to and from JSON. Each list
 * entry is handled by the nested CameraInfoSerializer, which writes a numeric direction under
 * "dir" plus an elapsed time. The list itself goes through the companion's Gson instance, which
 * routes every CameraInfoModel element to that nested serializer. Both serialize and the
 * CameraStatus parser depend on the shared activeListType and gson.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CameraDirection
import com.zalrobex.weplansdk.CameraInfoModel
import com.zalrobex.weplansdk.CameraStatusModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class CameraStatusSerializer : ItemSerializer<CameraStatusModel> {

    companion object Holder {

        /**
         * The TypeToken keeps the generic element type at runtime, so Gson knows each array entry
         * is a CameraInfoModel and not a raw map.
         */
        private val activeListType: Type = object: TypeToken<List<CameraInfoModel?>>() {}.type

        /**
         * Registering a type hierarchy adapter makes any CameraInfoModel implementation, not only
         * CameraInfo, pass through CameraInfoSerializer in both directions.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(CameraInfoModel::class.java, CameraInfoSerializer())
            .create()
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): CameraStatusModel? {
        json ?: return null

        return CameraStatus(json as JsonObject)
    }

    override fun serialize(src: CameraStatusModel?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        src ?: return null

        return JsonObject().apply {
            add(Field.activeList, gson.toJsonTree(src.activeList, activeListType))
        }
    }

    private object Field {
        const val activeList = "activeList"
    }

    class CameraStatus(json: JsonObject) : CameraStatusModel {
        /**
         * If the activeList key is absent, the result is an empty list rather than null.
         */
        override val activeList: List<CameraInfoModel> = json.get(Field.activeList)
            ?.asJsonArray
            ?.run {
                gson.fromJson<List<CameraInfoModel>>(this, activeListType)
            } ?: emptyList()
    }

    class CameraInfoSerializer : ItemSerializer<CameraInfoModel> {

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): CameraInfoModel? {
            json ?: return null

            return CameraInfo(json as JsonObject)
        }

        override fun serialize(src: CameraInfoModel?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            src ?: return null

            return JsonObject().apply {
                addProperty(Field.direction, src.direction.value)
                addProperty(Field.time, src.elapsedTime)
            }
        }

        /**
         * Inside CameraInfoSerializer, this nested Field object shadows the outer one, so
         * Field.direction and Field.time resolve here.
         */
        private object Field {
            const val direction = "dir"
            const val time = "elapsedTime"
        }

        class CameraInfo(json: JsonObject) : CameraInfoModel {
            /**
             * A missing "dir" becomes CameraDirection.Unknown, and a missing elapsedTime becomes
             * 0.
             */
            override val direction: CameraDirection = json.get(Field.direction)?.run {
                CameraDirection.fromValue(asInt)
            } ?: CameraDirection.Unknown

            override val elapsedTime: Long = json.get(Field.time)?.asLong ?: 0L
        }
    }
}
