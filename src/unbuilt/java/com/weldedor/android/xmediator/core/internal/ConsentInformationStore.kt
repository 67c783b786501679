/*
 * Keeps consent information in memory and mirrors its child-directed flag into a preferences
 * DataStore under one boolean key. A true flag writes the key, a false flag removes it, and a null
 * flag leaves the store alone. Until setDataStore is called, these edits do nothing because the
 * store reference is null. loadConsentInformation fills a missing flag from the store and caches
 * the result as the latest value, which getConsentInformation returns without suspending. The
 * consent string and CMP state are held only in memory.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class ConsentInformationStore : WebViewAccessor {

    /**
     * Last value passed to updateConsentInformation, possibly replaced by loadConsentInformation
     * with a copy whose child-directed flag came from the store.
     */
    private var consentInformation: ConsentInformation? = null
    /**
     * Result of the latest load; getConsentInformation reads only this field.
     */
    private var latestConsentInformation: ConsentInformation? = null
    private var consentString: String? = null
    private var consentState: CmpAutomationResult? = null
    /**
     * Stays null until setDataStore runs; while it is null, store edits are skipped and store
     * reads give a null flag.
     */
    private var dataStore: DataStore<Preferences>? =  null

    /**
     * Runs once per instance on the IO dispatcher, concurrently with other calls. It acts only if
     * consentInformation is already set when it runs, and it swallows any exception.
     */
    init {
        CoroutineScope(DispatcherProvider().ioDispatcher.value).launch {
            getStoredConsentInformation()
        }
    }

    private suspend fun getStoredConsentInformation(){
        try {
            consentInformation ?: return
            consentInformation?.let {
                if(it.isChildDirected == true){
                    dataStore?.edit { preferences -> preferences[childDirectedKey] = true }
                } else{
                    resetChildDirected()
                }
            }
        } catch (exception: Exception) {
            return
        }
    }

    override suspend fun updateConsentInformation(consentInformation: ConsentInformation) {
        XMediatorLogger.info(LogTags2.consent) { describeConsent(consentInformation) }
        this.consentInformation = consentInformation
        consentInformation.isChildDirected?.let { isChildDirected ->
            if (isChildDirected) {
                dataStore?.edit { it[childDirectedKey] = true }
            } else {
                resetChildDirected()
            }
        }
        // Reloading after the write keeps latestConsentInformation in step; with the consent
        // toggle off, it becomes a default ConsentInformation.
        this.latestConsentInformation = loadConsentInformation()

    }

    override suspend fun resetChildDirected() {
        dataStore?.edit { it.remove(childDirectedKey) }
    }

    override fun getConsentState(): CmpAutomationResult? {
        return consentState
    }

    override fun getConsentString(): String? {
        return consentString
    }

    /**
     * With the toggle off, this returns a default value and leaves both cached fields untouched.
     */
    override suspend fun loadConsentInformation(): ConsentInformation {
        if (!XMediatorToggles.isConsentInformationEnabled()) {
            return ConsentInformation()
        }

        val persisted = consentInformation
        if (persisted != null) {
            // Example: the persisted value has hasUserConsent true and no flag, and the store
            // holds true. The result copies the other fields, sets isChildDirected to true and
            // replaces consentInformation. If the store has no key, the flag stays null and the
            // next load reads the store again.
            val information = if (persisted.isChildDirected == null) {
                ConsentInformation(
                    hasUserConsent = persisted.hasUserConsent,
                    doNotSell = persisted.doNotSell,
                    isChildDirected = dataStore?.data?.map { it[childDirectedKey] }?.first(),
                    isCMPAutomationEnabled = persisted.isCMPAutomationEnabled,
                    cmpDebugSettings = persisted.cmpDebugSettings
                ).also {
                    consentInformation = it
                }
            } else {
                persisted
            }
            latestConsentInformation = information
            return information
        }

        // Nothing has been set yet, so only the flag comes from the store and all other fields
        // keep ConsentInformation's defaults.
        val loaded = ConsentInformation(
            isChildDirected = dataStore?.data?.map { it[childDirectedKey] }?.first()
        )
        consentInformation = loaded
        latestConsentInformation = loaded
        return loaded
    }

    override fun getConsentInformation(): ConsentInformation =
        latestConsentInformation ?: ConsentInformation()

    override fun setConsentString(newConsentString: String) {
        consentString = newConsentString
    }

    override suspend fun setConsentState(result: CmpAutomationResult) {
        consentState = result
    }

    // Applies the already known child-directed flag to the newly attached store.
    override suspend fun setDataStore(dataStore: DataStore<Preferences>) {
        this.dataStore = dataStore
        consentInformation?.isChildDirected?.let { isChildDirected ->
            if (isChildDirected) {
                this.dataStore?.edit { it[childDirectedKey] = true }
            } else {
                resetChildDirected()
            }
        }
    }

    companion object {
        val childDirectedKey = booleanPreferencesKey("consent_information_is_child_directed")

        private fun describeConsent(
            consentInformation: ConsentInformation
        ): String = "Consent: $consentInformation"
    }
}
