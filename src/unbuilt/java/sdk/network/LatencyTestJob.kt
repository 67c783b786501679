/*
 * Runs one multi-host latency test: per-host info is built from targets, then the engine's TCP
 * connect, traceroute, ping and DNS steps run in sequence and are packed into one result.
 */
package sdk.network

import java.util.Objects
import sdk.data.model.test.MultiLatencyTestResult
import sdk.network.data.manager.CollectionManager

class LatencyTestJob(
    private val targets: List<TargetSpec>,
    private val collectionManager: CollectionManager,
    private val engine: MultiLatencyTestEngine
) {
    suspend fun run(): MultiLatencyTestResult {

        val infos = HostLatencyProbe.buildHostLatencies(targets)
        // These are read before any probe runs, so they reflect the network at test start.
        val dnsServers = collectionManager.connectivityCollector.getCurrentDnsServers()
        val natIps = collectionManager.connectivityCollector.getCurrentNatIps()
        val latencies = engine.tcpConnectResolved(infos)

        val traceJson = engine.runTraceroutesDelegate(infos)

        val pingJson = engine.collectPings(infos)
        engine.runTraceroutes()
        Objects.toString(traceJson)
        val dnsJson = engine.collectDnsResults(infos)

        return MultiLatencyTestResult(dnsJson, latencies, traceJson, pingJson, dnsServers,natIps)
    }

}
