/*
 * Converts OpinionScore values to and from a JSON object holding the Int keys userScore and
 * maxScore. serialize writes the keys as string literals. deserialize wraps the object in
 * JsonOpinionScore, which reads the keys through JsonNames and falls back to OpinionScore.Default
 * for any key that is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.OpinionScore
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class OpinionScoreSerializer : ItemSerializer<OpinionScore> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): OpinionScore? {
        val jsonObject = json as JsonObject? ?: return null
        return JsonOpinionScore(jsonObject)
    }

    override fun serialize(src: OpinionScore?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        val src = src ?: return null
        return with(src) {
            JsonObject().apply {
                addProperty("userScore", userScore)
                addProperty("maxScore", maxScore)
            }
        }
    }

    /**
     * Both fields are read once, when constructed. The ?. only covers an absent key: a key holding
     * JSON null or a non-numeric string makes asInt throw instead of using the default.
     */
    class JsonOpinionScore(json: JsonObject) : OpinionScore {

        override val userScore: Int = json.get(JsonNames.UserScore)
            ?.asInt ?: OpinionScore.Default.userScore

        override val maxScore: Int = json.get(JsonNames.MaxScore)
            ?.asInt ?: OpinionScore.Default.maxScore

    }

    companion object {
        private object JsonNames {
            const val UserScore = "userScore"
            const val MaxScore = "maxScore"
        }
    }

}
