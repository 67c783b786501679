/*
 * Starts the core library once per process and only in the main process.
 */
package com.ixdatra

import android.content.Context
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.extensions.isMainProcess
import com.ixdatra.lifecycle.ActivityLifecycle
import com.ixdatra.lifecycle.ProcessLifecycle

private val initFlag = AtomicFlag()

fun initialize(context: Context) {
    // The context is stored before the process check, so secondary processes still have it even
    // though they skip setup.
    Ixdatra.setContext(context)

    // Only initialize inside the main process
    if (!context.isMainProcess) {
        return
    }

    // Setup below runs only when set() returns true, and it is expected to do so just once. It
    // registers the activity and process lifecycles and the diagnostics gesture, then loads
    // products and partner adapters.
    if (initFlag.set()) {
        IxdatraLog.i("Ixdatra Core - Version ${Ixdatra.getVersionName()}")

        ActivityLifecycle.initialize(context)
        ProcessLifecycle.initialize(context)

        DiagnosticsGesture.install()

        ProductRegistry.loadProducts(context)
        PartnerRegistry.loadAdapters(context)
    }

}
