/*
 * Finds adapter classes named in the manifest meta-data, creates one instance of each by
 * reflection, and keeps them in one list read by the filtered views and the lifecycle calls. Until
 * loadAdapters runs, adapters is empty and the other calls do nothing.
 */
package com.ixdatra

import android.content.Context
import android.content.pm.PackageManager
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.extensions.getCompatApplicationInfo
import com.ixdatra.partners.PartnerAdapter
import kotlinx.coroutines.joinAll

internal object PartnerRegistry {
    /**
     * loadAdapters returns early whenever set() on this flag reports false.
     */
    private val initFlag = AtomicFlag()

    var adapters = emptyList<PartnerAdapter>()
        private set

    /**
     * This is recomputed on every access, so it follows each adapter's current state.
     */
    val initializedAdapters: List<PartnerAdapter>
        get() = adapters.filter { it.isInitialized() }

    val uninitializedAdapters: List<PartnerAdapter>
        get() = adapters.filter { it.isInitialized() == false }

    val readyAdapters: List<PartnerAdapter>
        get() = adapters.filter { it.isReady() }

    // Adapter classes are declared as manifest meta-data keys whose value is "ixdatra-adapter".
    private fun getAdapterClassNames(context: Context): List<String> =
        runCatching {
            // A null metaData or any other failure here yields an empty list.
            val metadata = context.packageManager.getCompatApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            metadata.keySet().filter { metadata.getStringCompat(it) == "ixdatra-adapter" }
        }.getOrElse { emptyList() }

    private fun instantiateAdapter(clazz: Class<*>) =
        runCatching {
            // Needs a no-argument constructor; a failure, or a class that is not a PartnerAdapter,
            // is logged and gives null.
            clazz.getDeclaredConstructor().newInstance() as PartnerAdapter
        }.onFailure {
            IxdatraLog.e("Failed to instantiate adapter", it)
        }.getOrNull()?.also {
            IxdatraLog.v("${it.name} adapter found (version ${it.version})")
        }

    fun loadAdapters(context: Context) {
        if (!initFlag.set()) {
            return
        }
        // distinct drops repeated names; classes that fail to load are skipped without logging.
        adapters = getAdapterClassNames(context)
            .distinct()
            .mapNotNull { adapter -> runCatching { Class.forName(adapter) }.getOrNull() }
            .mapNotNull { adapter -> runCatching { instantiateAdapter(adapter) }.getOrNull() }
    }

    fun warmUp(context: Context) {
        adapters.forEach { it.warmUp(context) }
    }

    suspend fun clearUserData(context: Context) {
        adapters.map { it.clearUserData(context) }.joinAll()
    }

    fun setAdapterEnabled(context: Context, id: String, value: Boolean) {
        findAdapterById(id)?.disable(context, value)
    }

    fun findAdapterById(id: String): PartnerAdapter? = adapters.firstOrNull { it.id == id }

    suspend fun initializeAll(context: Context, config: Config) {
        config.partners.mapNotNull {
            // Entries with no matching adapter, or whose initialize throws, add no job.
            runCatching { findAdapterById(it.id)?.initialize(context, it.extras) }.getOrNull()
        }.joinAll()

        // This includes loaded adapters absent from config, unless they report being initialized.
        uninitializedAdapters.forEach { it.stop(context) }
    }
}
