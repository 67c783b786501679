package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * Reads eCPM values out of non-public SDK fields by reflection. Every estimate except the
 * exhaustive one returns null instead of throwing when a field is missing or has an unexpected
 * type.
 */
internal class EcpmEstimator(
    private val logger: AdLogger,
    private val treatZeroAsMin: Boolean,
    private val formatEcpmEnabled: Boolean,
    private val exhaustiveEnabled: Boolean,
    private val preferLongField: Boolean,
) {

    /**
     * Walks a fixed field path from the response info, then reads "d" from the "ae" object found
     * at its end.
     */
    fun estimateStrategyOne(responseInfo: ResponseInfo): CalculatedEcpm? {
        logger.logDebug { logStrategyOne() }
        return estimateFromPath(responseInfo, listOf("zza", "zza", "h", "d"))
    }

    /**
     * Same as estimateStrategyOne except that the last hop of the path is "e" instead of "d".
     */
    fun estimateStrategyTwo(responseInfo: ResponseInfo): CalculatedEcpm? {
        logger.logDebug { logStrategyTwo() }
        return estimateFromPath(responseInfo, listOf("zza", "zza", "h", "e"))
    }

    fun estimateInterstitial(ad: InterstitialAd): CalculatedEcpm? {
        // Returns null before any reflection when format-based estimation is turned off.
        if (formatEcpmEnabled.not()) return null
        logger.logDebug { logFormatEstimate() }
        return estimateFromFirstAd(ad, listOf("zzc", "zza", "a", "a", "i", "b", "a"))
    }

    fun estimateRewarded(ad: RewardedAd): CalculatedEcpm? {
        if (formatEcpmEnabled.not()) return null
        logger.logDebug { logFormatEstimateRewarded() }
        return estimateFromFirstAd(ad, listOf("zzb", "zza", "b", "i", "b", "a"))
    }

    fun estimateExhaustive(responseInfo: ResponseInfo): CalculatedEcpm? {
        // Returns null without walking the object graph unless exhaustive search is enabled.
        if (exhaustiveEnabled.not()) return null
        logger.logDebug { logExhaustiveCalculation() }
        return searchEcpmField(responseInfo, mutableSetOf())
    }


    private fun estimateFromPath(
        responseInfo: ResponseInfo,
        path: List<String>
    ): CalculatedEcpm? = try {
        var current: Any = responseInfo
        // Each key names a field of the value reached so far. Any failure along the way lands in
        // the catch and yields null.
        for (key in path) {
            val clazzField = current.getFieldValue(key)
            current = clazzField
        }
        val ae = current.getFieldValue("ae")
        // The raw value is divided by 1000, so 2500 becomes 2.5. Going through toString() lets
        // boxed ints, longs and floats all parse.
        val activeEcpm = ae.getFieldValue("d").toString().toFloat() / 1000
        // With treatZeroAsMin, a zero reading is reported as 0.001 instead of 0. The labels come
        // from fields "a" and "b" of the same object.
        CalculatedEcpm(if (activeEcpm == 0f && treatZeroAsMin) 0.001f else activeEcpm, ae.getPrecisionLabels())
    } catch (ex: Exception) {
        logger.logDebug { describeEcpmError(ex) }
        null
    }

    private fun estimateFromFirstAd(
        firstAd: Any,
        path: List<String>
    ): CalculatedEcpm? = try {
        var current: Any = firstAd
        for (key in path) {
            current = current.getFieldValue(key)
        }
        // The path must end at an ArrayList, and only its first element is read. An empty list or
        // another type throws and yields null.
        val ae = (current as ArrayList<*>).first()!!.getFieldValue("ae")
        val activeEcpm = ae.getFieldValue("d").toString().toFloat() / 1000
        CalculatedEcpm(if (activeEcpm == 0f && treatZeroAsMin) 0.001f else activeEcpm, ae.getPrecisionLabels())
    } catch (ex: Exception) {
        logger.logDebug { describeEcpmErrorRewarded(ex) }
        null
    }

    private fun searchEcpmField(
        target: Any?,
        visited: MutableSet<Any>
    ): CalculatedEcpm? {
        if (target == null) return null
        // The visited set, compared by equals, keeps cycles in the object graph from recursing
        // forever.
        if (visited.contains(target)) return null
        visited.add(target)

        var clazz: Class<*>? = target.javaClass
        // Climbs the superclass chain so inherited fields are searched too.
        while (clazz != null && clazz != Class::class.java) {
            for (field in clazz.declaredFields) {
                field.isAccessible = true
                val value = field.get(target)

                when {
                    // A String field equal to "USD" marks the object that holds the value. The
                    // value itself is read from another field of the same class.
                    field.type == String::class.java && value == "USD" -> {
                        if (preferLongField) {
                            // Only used when the class declares exactly one long field
                            val lField = clazz.declaredFields.singleOrNull {
                                it.type == Long::class.javaPrimitiveType
                            }
                            if (lField != null) {
                                lField.isAccessible = true
                                val lValue = lField.get(target).toString().toFloat() / 1000
                                return CalculatedEcpm(lValue, clazz.getPrecisionLabels())
                            }
                            // Without exactly one long field the whole search ends here with null
                            // and does not go on to other objects.
                            return null
                        } else {
                            // If "zzd" is not declared, this throws out of estimateExhaustive.
                            val dField = clazz.getDeclaredField("zzd")
                            dField.isAccessible = true
                            val dValue = dField.get(target).toString().toFloat() / 1000
                            return CalculatedEcpm(dValue, clazz.getPrecisionLabels())
                        }
                    }

                    // Only reference-typed fields are searched recursively, because primitive
                    // fields cannot hold the marker.
                    !field.type.isPrimitive -> {
                        val nested = searchEcpmField(value, visited)
                        if (nested != null) return nested
                    }
                }
            }
            clazz = clazz.superclass
        }

        // Si es un Map o Collection, buscamos recursivamente en sus elementos
        when (target) {
            is Map<*, *> -> {
                // Map keys are skipped, and only the values are searched.
                for ((_, v) in target) {
                    val nested = v?.let { searchEcpmField(it, visited) }
                    if (nested != null) return nested
                }
            }

            is Collection<*> -> {
                for (item in target) {
                    val nested = item?.let { searchEcpmField(it, visited) }
                    if (nested != null) return nested
                }
            }
        }

        return null
    }

    private companion object {
        private fun Any.getFieldValue(name: String): Any {
            val f = try {
                javaClass.getDeclaredField(name)
            } catch (e: NoSuchFieldException) {
                // Falls back to the direct superclass only, not to deeper ancestors.
                val a = javaClass.superclass!!.getDeclaredField(name)
                a
            }
            f.isAccessible = true
            return f.get(this)
        }

        /**
         * Codes 1, 2 and 3 map to labels, and any other code gives "unknown". Any read failure
         * returns an empty list rather than a partial one.
         */
        private fun Any.getPrecisionLabels(): List<String> = runCatching {
            val a = getFieldValue("a").toString().toInt()
            val am = when (a) {
                1 -> "estimated"
                2 -> "provided"
                3 -> "precise"
                else -> "unknown"
            }
            val b = getFieldValue("b").toString().toInt()
            val bm = when (b) {
                1 -> "estimated"
                2 -> "provided"
                3 -> "precise"
                else -> "unknown"
            }
            listOf(am, bm)
        }.getOrDefault(emptyList())

        private fun logStrategyOne(): String =
            "Using strategy 1..."

        private fun logStrategyTwo(): String =
            "Using strategy 2..."

        private fun logFormatEstimate(): String =
            "Using format calculation..."

        private fun describeEcpmError(ex: Exception) =
            "Could not estimate ecpm. Error: ${ex.message}"

        private fun logFormatEstimateRewarded(): String =
            "Using format calculation..."

        private fun describeEcpmErrorRewarded(ex: Exception) =
            "Could not estimate ecpm. Error: ${ex.message}"

        private fun logExhaustiveCalculation(): String =
            "Using exhaustive calculation..."

    }
}
