package com.ixdatra

import android.content.Context
import androidx.preference.PreferenceManager
import com.ixdatra.consent.sfbx.models.ConsentableStatus
import com.ixdatra.consent.sfbx.models.Vendor
import com.ixdatra.extensions.classExists

/**
 * Helper for consent related operations.
 */
object ConsentHelper {

    /**
     * The class lookup runs once and the result is kept for the life of the process.
     */
    private val sdkExistsLazy by lazy { checkSdkExists() }

    /**
     * Volatile so a reset on one thread is seen by readers on other threads.
     */
    @Volatile
    private var cachedSdkConsent: KeyState? = null

    private fun checkSdkExists(): Boolean =
        classExists("com.sfbx.appconsentv3.ui.AppConsentSDK")

    /**
     * Only a non-null read is cached, so a missing key state is read again on every call until one
     * appears.
     */
    private fun loadSdkConsent(context: Context): KeyState? =
        cachedSdkConsent ?: KeyStateStore.readKeyState(context)?.also {
            cachedSdkConsent = it
        }

    /**
     * Check if the given consentable is available in the current app.
     * This will not tell if the consentable is actually granted, but just that it has been
     * registered via the SDK.
     *
     * Returns false if unable to get the result.
     */
    fun hasConsentable(context: Context, id: String): Boolean =
        loadConsentables(context)?.any { it.extraId == id } == true

    /**
     * Check if the Appconsent SDK is available in the current app.
     */
    fun isSdkAvailable() = sdkExistsLazy

    fun hasVendor(context: Context, id: String): Boolean =
        loadVendors(context)?.any { it.extraId ==  id} == true

    /**
     * Null means the consentable is not registered; false means it is registered but not granted
     * or could not be read.
     */
    fun isConsentableGranted(context: Context, id: String): Boolean? {
        // Not available, return null
        if (!hasConsentable(context, id)) return null

        return loadGrantedConsentableIds(context)?.any { it == id } == true
    }

    fun isVendorGranted(context: Context, id: String): Boolean? {
        // Not available, return null
        if (!hasVendor(context, id)) return null

        return loadExtraVendorConsents(context)?.any { it == id } == true
    }

    /**
     * Load the list of consentables (including the vendor-like) that have an extra id.
     */
    fun loadConsentables(context: Context): List<ConsentableStatus>? =
        runCatching {
            // Any exception while reading or filtering gives null instead of propagating.
            loadSdkConsent(context)?.consents?.consentables?.filter { it.isExtra }
        }.getOrNull()

    fun loadVendors(context: Context): List<Vendor>? =
        runCatching {
            loadSdkConsent(context)?.consents?.vendors?.filter { it.isExtra }
        }.getOrNull()

    /**
     * The next load reads the key state from storage again.
     */
    internal fun reset() {
        cachedSdkConsent = null
    }

    /**
     * Load the list of vendor-like consents from the default SharedPreferences.
     */
    fun loadExtraVendorConsents(context: Context) =
        runCatching {
            // The stored value is a comma-separated list of ids.
            PreferenceManager.getDefaultSharedPreferences(context)
                .getString("SFBXTCF_ExtraVendorConsents", null)
                ?.split(',')
        }.getOrNull()

    /**
     * Load the list of consentables for which the user has consented.
     */
    fun loadGrantedConsentableIds(context: Context): List<String>? =
        runCatching {
            // Status 1 counts as granted; entries without an extra id are dropped.
            loadSdkConsent(context)?.consents?.consentables?.filter { it.status == 1 }
                ?.mapNotNull {
                it.extraId
            }
        }.getOrNull()
}
