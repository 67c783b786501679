/*
 * Persists ad-related values in the app's default SharedPreferences: resource-named long and int
 * counters, per ad type and nickname frequency-cap records, an analytics LTV value, and
 * floor-index state for interstitials and for named banner waterfalls. Counter keys are looked up
 * from string resources on every call, while every other key is a literal string under the
 * companion's root prefix. Interstitial and waterfall floor state is reached through two
 * interfaces whose private implementations are created on first access and write through the outer
 * instance's preferences. Writes go through the androidx edit extension, which applies them
 * asynchronously by default.
 */
package com.garlano.coreprovider.preferences

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.R
import com.garlano.coreprovider.ads.domain.FrequencyCapPrefsCounter
import kotlin.LazyThreadSafetyMode

/**
 * Stores ad-related values in the default SharedPreferences store
 *
 * @param applicationContext used to get the default SharedPreferences instance
 */
open class AdsPreferences(applicationContext: Context) {

    /**
     * Interstitial floor values kept in the shared preferences
     */
    interface InterstitialFloorStore {
        /**
         * The index and the last-success time are written in one edit, so they are stored
         * together.
         */
        fun setInterstitialFloor(interstitialFloorIndex: Int, interstitialFloorLastSuccess: Long)
        /**
         * Returns null when nothing has been stored, rather than a default value.
         */
        fun getInterstitialLastSuccess(): Long?
        fun getInterstitialFloorIndex(): Int?
        fun setInterstitialFirstInstallIndex(index: Int)
    }

    /**
     * Banner waterfall floor values kept in the shared preferences, per waterfall name
     */
    interface WaterfallFloorStore {
        /**
         * Each waterfall name gets its own keys, so floors of different waterfalls do not
         * overwrite each other.
         */
        fun setWaterfallFloor(waterfallIndex: Int,waterfallLastSuccess: Long, waterfallName: String)
        /**
         * Returns null when no index has been stored for this name.
         */
        fun getWaterfallFloorIndex(waterfallName: String): Int?
        fun getWaterfallLastSuccess(waterfallName: String): Long?
        fun setWaterfallFirstInstallIndex(index: Int, waterfallName: String)
    }

    /**
     * Used on each call to turn resource IDs into key names.
     */
    private val resources: Resources = applicationContext.resources
    /**
     * Resource-keyed accessors use safe calls and fall back to their defaults when this is null;
     * the other members assert it non-null.
     */
    private val sharedPreferences: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(applicationContext)


    fun setLongPrefB(value: Long) {
        sharedPreferences?.edit {
            putLong(resources.getString(R.string.b), value)
        }
    }


    /**
     * Returns -1 when the key is absent or the preferences are null.
     */
    fun getLongPrefA() = sharedPreferences?.getLong(resources.getString(R.string.a), -1) ?: -1L

    fun getLongPrefB() = sharedPreferences?.getLong(resources.getString(R.string.b), -1) ?: -1L

    fun setLongPrefC(value: Long) {
        sharedPreferences?.edit {
            putLong(resources.getString(R.string.c), value)
        }
    }

    fun getLongPrefC() = sharedPreferences?.getLong(resources.getString(R.string.c), -1) ?: -1L

    fun setIntPrefD(value: Int) {
        sharedPreferences?.edit {
            putInt(resources.getString(R.string.d), value)
        }
    }

    /**
     * Defaults to 0, unlike the long values, which default to -1.
     */
    fun getIntPrefD() = sharedPreferences?.getInt(resources.getString(R.string.d), 0) ?: 0

    /**
     * Sets C back to -1, the value getLongPrefC reports when unset, and stores D in the same edit;
     * resetCounters(3) makes getLongPrefC() return -1 and getIntPrefD() return 3.
     */
    fun resetCounters(prefD: Int) {
        sharedPreferences?.edit {
            putLong(resources.getString(R.string.c), -1)
            putInt(resources.getString(R.string.d), prefD)
        }
    }



    // Frequency cap
    private fun freqCapKey(adType: String, nickname: String): String = "$prefRoot.freq_cap_${adType}_$nickname"

    /**
     * The key joins type and nickname, so adType "banner" with nickname "home" gives
     * "appgen.ads.freq_cap_banner_home".
     */
    fun saveFreqCap(adType: String, nickname: String, counter: FrequencyCapPrefsCounter) {
        val key = freqCapKey(adType, nickname)
        // The counter is stored as the string toJson returns and is read back through fromJson in
        // getFreqCap.
        val strObj = with(FrequencyCapPrefsCounter) { counter.toJson() }
        sharedPreferences!!.edit {
            putString(key, strObj)
        }
    }

    fun clearFreqCap(adType: String, nickname: String) {
        val key = freqCapKey(adType, nickname)
        // Skips the edit entirely when nothing is stored for this pair.
        if (sharedPreferences!!.contains(key))
            sharedPreferences!!.edit {
                remove(key)
            }
    }

    /**
     * Returns null when no record was saved; otherwise returns whatever fromJson yields for the
     * stored string.
     */
    fun getFreqCap(adType: String, nickname: String): FrequencyCapPrefsCounter? {
        val key = freqCapKey(adType, nickname)
        val strObj = sharedPreferences!!.getString(key, null)
                ?: return null
        return FrequencyCapPrefsCounter.fromJson(strObj)
    }


    // Analytics LTV (USD)
    val analyticsLtv: Long
        get() {
            // Returns 0 when no value has been stored.
            return sharedPreferences!!.getLong("$prefRoot.analytics_ltv_usd", 0)
        }

    /**
     * Replaces the stored value rather than adding to it.
     */
    fun setAnalyticsLtv(value: Long) {
        sharedPreferences!!.edit {
            putLong("$prefRoot.analytics_ltv_usd", value)
        }
    }


    /**
     * Joins with an underscore: ("appgen.ads.banners.kvp_floor_index", "main") gives
     * "appgen.ads.banners.kvp_floor_index_main".
     */
    private fun combineKeys(key1: String, key2: String): String {
        return "${key1}_$key2"
    }

    // Interstitials
    val interstitialFloorStore: InterstitialFloorStore by lazy(LazyThreadSafetyMode.NONE) { InterstitialFloorStoreImpl(this) }

    /**
     * Holds the outer instance to reach its private sharedPreferences; the lazy property above
     * builds one instance on first access.
     */
    private class InterstitialFloorStoreImpl(private val prefs: AdsPreferences) : InterstitialFloorStore {
        override fun setInterstitialFloor(interstitialFloorIndex: Int, interstitialFloorLastSuccess: Long) {
            prefs.sharedPreferences!!.edit {
                putInt("${prefRoot}.interstitials.kvp_floor_index", interstitialFloorIndex)
                putLong("${prefRoot}.interstitials.kvp_floor_last_success", interstitialFloorLastSuccess)
            }
        }

        override fun getInterstitialLastSuccess(): Long? {
            val sharedPrefs = prefs.sharedPreferences!!
            val key = "${prefRoot}.interstitials.kvp_floor_last_success"
            // The contains check separates "never stored" (null) from a stored 0.
            if (sharedPrefs.contains(key))
                return sharedPrefs.getLong(key, 0L)
            return null
        }

        override fun getInterstitialFloorIndex(): Int? {
            val sharedPrefs = prefs.sharedPreferences!!
            val key = "${prefRoot}.interstitials.kvp_floor_index"
            if (sharedPrefs.contains(key))
                return sharedPrefs.getInt(key, 0)
            return null
        }

        /**
         * Kept under its own key, apart from the current floor index, and has no getter in this
         * class.
         */
        override fun setInterstitialFirstInstallIndex(index: Int) {
            prefs.sharedPreferences!!.edit {
                putInt("${prefRoot}.interstitials.kvp_floor_index_1st_install", index)
            }
        }
    }

    // Banners
    val waterfallFloorStore: WaterfallFloorStore by lazy(LazyThreadSafetyMode.NONE) { WaterfallFloorStoreImpl(this) }

    /**
     * Uses the same keys as the interstitial store, but under a banners prefix with the waterfall
     * name appended through combineKeys.
     */
    private class WaterfallFloorStoreImpl(private val prefs: AdsPreferences) : WaterfallFloorStore {
        override fun setWaterfallFloor(waterfallIndex: Int, waterfallLastSuccess: Long, waterfallName: String) {
            prefs.sharedPreferences!!.edit {

                // Both keys in this edit share the same waterfall suffix, so index and
                // last-success stay paired per name.
                val indexKey = prefs.combineKeys("$prefRoot.banners.kvp_floor_index", waterfallName)
                putInt(indexKey, waterfallIndex)

                val lastSuccessKey = prefs.combineKeys("$prefRoot.banners.kvp_floor_last_success", waterfallName)
                putLong(lastSuccessKey, waterfallLastSuccess)
            }
        }

        override fun getWaterfallFloorIndex(waterfallName: String): Int? {
            val sharedPrefs = prefs.sharedPreferences!!
            val key = prefs.combineKeys("$prefRoot.banners.kvp_floor_index", waterfallName)
            // Returns null rather than 0 when this waterfall has no stored index.
            if (sharedPrefs.contains(key))
                return sharedPrefs.getInt(key, 0)
            return null
        }

        override fun getWaterfallLastSuccess(waterfallName: String): Long? {
            val sharedPrefs = prefs.sharedPreferences!!
            val key = prefs.combineKeys("$prefRoot.banners.kvp_floor_last_success", waterfallName)
            if (sharedPrefs.contains(key))
                return sharedPrefs.getLong(key, 0L)
            return null
        }

        /**
         * Each waterfall keeps its own first-install index, apart from its current floor index.
         */
        override fun setWaterfallFirstInstallIndex(index: Int, waterfallName: String) {
            prefs.sharedPreferences!!.edit {
                val indexKey = prefs.combineKeys("$prefRoot.banners.kvp_floor_index_1st_install", waterfallName)
                putInt(indexKey, index)
            }
        }
    }

    companion object {
        /**
         * Prefix for every literal key in this class; resource-named keys do not use it.
         */
        private const val prefRoot = "appgen.ads"
    }
}
