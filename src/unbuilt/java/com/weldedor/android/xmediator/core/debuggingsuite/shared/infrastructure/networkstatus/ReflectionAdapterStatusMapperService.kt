/*
 * Works out the status of one adapter from its candidate class names in two ordered passes on the
 * IO dispatcher. The first pass looks each name up in the version map from
 * AdapterVersionsProvider. Only when no name matches does the second pass try reflection on a
 * BuildConfig class for each name, and if that also fails the adapter is reported missing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.AdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.AdapterVersionsProvider
import kotlinx.coroutines.withContext

class ReflectionAdapterStatusMapperService(
    private val adapterVersionsProvider: AdapterVersionsProvider,
    private val coroutineDispatchers: DispatcherProvider
): AdapterStatusMapperService {

    companion object
    
    override suspend fun mapStatus(information: AdapterInformation): AdapterStatus {
        return withContext(coroutineDispatchers.ioDispatcher) {
            val adapterVersions = adapterVersionsProvider.versionsByClassname()
            for (classname in information.classnames) {
                val version = adapterVersions[classname]
                if (version != null) {
                    // The major version is the text before the first dot, e.g. "6.17.0" gives "6";
                    // a version without a dot, such as "12", is kept whole.
                    val majorVersion = version.substringBefore(".")
                    return@withContext AdapterStatus.Successful(information.id, majorVersion, version)
                }
            }
            
            for (classname in information.classnames) {
                val adapterStatus = tryCheckStatusByClassname(information, classname)
                if (adapterStatus != null) {
                    return@withContext adapterStatus
                }
            }
            
            // Also reached when classnames is empty.
            return@withContext AdapterStatus.MissingAdapter(information.id)
        }
    }
    
    /**
     * Treats the class name as a package and reads BuildConfig.VERSION_NAME there, falling back to
     * ADAPTER_VERSION; catching Throwable means loading errors as well as missing fields or
     * non-String values give null.
     */
    private fun tryCheckStatusByClassname(
        information: AdapterInformation,
        classname: String
    ): AdapterStatus? {
        return try {
            val buildConfigVersionName = Class.forName("$classname.BuildConfig")
                .getField("VERSION_NAME")
                .get(null) as String
            val majorVersion = buildConfigVersionName.substringBefore(".")
            AdapterStatus.Successful(information.id, majorVersion, buildConfigVersionName)
        } catch (e: Throwable) {
            try {
                val adapterVersion = Class.forName("$classname.BuildConfig")
                    .getField("ADAPTER_VERSION")
                    .get(null) as String
                val majorVersion = adapterVersion.substringBefore(".")
                AdapterStatus.Successful(information.id, majorVersion, adapterVersion)
            } catch (e: Throwable) {
                null
            }
        }
    }
}
