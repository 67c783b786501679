package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.lang.ref.WeakReference

internal object MediationInitializer {
    private val initMutex = Mutex()
    private var initialized = false
    private var appContextRef: WeakReference<Context?> = WeakReference(null)

    suspend fun initialize(context: Context, config: GoogleInitParams): Either<*, Unit> {
        // If already initialized, return immediately
        return initMutex.withLock {
            when {
                initialized ->
                    success(Unit)

                else -> {
                    val appContext = context.applicationContext
                    // Only a weak reference to the application context is kept, so this object
                    // never keeps it alive.
                    appContextRef = WeakReference(appContext)

                    wrapCallback { continuation ->
                        if (!config.initializeAdapters) {
                            // This has to run before MobileAds.initialize for adapter
                            // initialization to be skipped.
                            MobileAds.disableMediationAdapterInitialization(context)
                        }

                        MobileAds.initialize(context) {
                            MobileAds.setAppMuted(config.muteAds)

                            // This is set only once the SDK reports completion, so waiting callers
                            // skip initialization afterwards.
                            initialized = true

                            XMediatorLogger.info(Category.logTag) {
                                describeAdapterStatuses()
                            }

                            // The lock is released only after this resume, once the callback has
                            // fired.
                            continuation.resume(success(Unit))
                        }
                    }
                }
            }
        }
    }


    /**
     * A missing status or adapter map is rendered as "[]".
     */
    private fun describeAdapterStatuses(): String =
        "Mediation initialization status map: ${(MobileAds.getInitializationStatus()?.adapterStatusMap?.map { (k, v) -> "$k=${v.initializationState}" } ?: emptyList())
            .joinToString(",", "[", "]")}"
}
