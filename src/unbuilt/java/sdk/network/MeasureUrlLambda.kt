/*
 * Measures one target URL. It normalizes the URL, takes connectivity, Wi-Fi, mobile and location
 * snapshots before and after loading the page with WebPageLoader, and passes both sets to
 * session.buildUrlResult. The measurement fails early when the URL has no host, or when the load
 * ends with a host lookup error. Only after a load that did not fail that way does
 * HostResolveLambda resolve the host on the IO dispatcher.
 */
package sdk.network

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.data.model.ConnectivityType
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.webbrowsing.WebBrowsingUrlResult
import sdk.data.model.wifi.WiFiSnapshot
import sdk.network.data.remote.webbrowsing.TargetUrlConfig
import sdk.network.data.remote.webbrowsing.WebBrowsingBlockConfig

internal class MeasureUrlLambda(
    private val config: TargetUrlConfig,
    private val session: MeasurementSession,
    private val blockConfig: WebBrowsingBlockConfig
) : suspend (CoroutineScope) -> WebBrowsingUrlResult {
    override suspend fun invoke(scope: CoroutineScope): WebBrowsingUrlResult {
        val urlInfo = config.url.trim()
        val url = if (urlInfo.startsWith("http://") || urlInfo.startsWith("https://")) urlInfo else "https://$urlInfo"
        // A URL with no parseable host ends the measurement here with a failed result, before any
        // snapshot is taken.
        val urlDomain = Uri.parse(url).host
            ?: return WebBrowsingUrlResult.failed(url, "Invalid URL: $url")

        // The start snapshots are read before awaitLoad so that they describe the state the page
        // load began under.
        val connTypeStart: ConnectivityType = session.collectionManager.connectivityCollector.getCurrentConnectivityInfo().type
        val wifiStart: WiFiSnapshot = session.collectionManager.wiFiCollector.getWiFiSnapshot()
        val mobileStart: MobileSnapshot = session.collectionManager.mobileCollector.getMobileSnapshot()
        val locationStart: LocationSnapshot = session.collectionManager.locationCollector.getLocationSnapshot()
        // DNS servers and NAT IPs are captured only at the start; no end values are read for them.
        val snapshotStartingDNS = session.collectionManager.connectivityCollector.getCurrentDnsServers()
        val natIpsStart = session.collectionManager.connectivityCollector.getCurrentNatIps()

        val loader = WebPageLoader(session.appContext, blockConfig, url)

        val loadResult = loader.awaitLoad()

        val connTypeEnd = session.collectionManager.connectivityCollector.getCurrentConnectivityInfo().type
        val wifiEnd = session.collectionManager.wiFiCollector.getWiFiSnapshot()
        val mobileEnd = session.collectionManager.mobileCollector.getMobileSnapshot()
        val locationEnd = session.collectionManager.locationCollector.getLocationSnapshot()

        // Only an incomplete load with ERROR_HOST_LOOKUP stops here. Other errors still reach
        // buildUrlResult inside loadResult.
        if (!loadResult.isCompleted && loadResult.errorCode == android.webkit.WebViewClient.ERROR_HOST_LOOKUP) {
            return WebBrowsingUrlResult.failed(url, "DNS resolution failed for $urlDomain", natIpsStart)
        }

        val resolvedHost: String = withContext(Dispatchers.IO, HostResolveLambda(urlDomain))

        return session.buildUrlResult(
            url,
            loadResult,
            resolvedHost,
            blockConfig,
            connTypeStart,
            connTypeEnd,
            wifiStart,
            wifiEnd,
            mobileStart,
            mobileEnd,
            locationStart,
            locationEnd,
            snapshotStartingDNS,
            natIpsStart,
            config.meta1,
            config.meta2
        )
    }
}
