/*
 * Runs a network-interface monitor as a partner adapter. onInitialize builds the monitor, onStart
 * launches one coroutine that feeds its flow into a logging collector, and onStop cancels it.
 * onInitialize must run before onStart, which passes the monitor through testNotNull.
 */
package com.ixdatra.adapters.ipinfo

import android.content.Context
import com.ixdatra.IxdatraLog
import com.ixdatra.models.Extras
import com.ixdatra.partners.ConsentPartnerAdapter
import com.ixdatra.partners.extensions.testNotNull
import io.ipinfo.device.InterfaceUpdate
import io.ipinfo.device.NetworkInfoMonitor
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Partner adapter that collects network interface updates from the IPinfo device monitor.
 */
internal class IpinfoAdapter : ConsentPartnerAdapter(
    id = "ipinfo",
    name = "IPinfo",
    version = "0.3.0.0",
) {

    override val consentConfig: IpinfoConsent
        get() = IpinfoConsent

    private var job: Job? = null

    private var monitor: NetworkInfoMonitor? = null

    private val collector: FlowCollector<InterfaceUpdate>
        get() = IpinfoCollector

    /**
     * Collects the monitor's updates; failures other than cancellation are only logged.
     */
    private suspend fun collect(monitor: NetworkInfoMonitor) {
        try {
            monitor.networkFlow.collect(collector)
        } catch (e: CancellationException) {
            // Rethrowing lets onStop's cancel end the coroutine; the Throwable catch below would
            // otherwise swallow it as a failure.
            throw e
        } catch (e: Throwable) {
            IxdatraLog.d("Ipinfo collection has failed", e)
        }
    }

    override suspend fun onInitialize(context: Context, extras: Extras) {
        monitor = NetworkInfoMonitor(context)
    }

    override suspend fun onStart(context: Context) {
        // An existing job means collection is already running, so a repeated start launches
        // nothing.
        job?.let { return }
        // The coroutine captures this local copy rather than reading the mutable field later.
        val monitorReferenced = monitor.testNotNull()
        job = launch {
            collect(monitorReferenced)
        }
    }

    override suspend fun onStop(context: Context) {
        job?.cancel()
        // Clearing the job lets a later onStart launch a fresh collection.
        job = null
    }
}
