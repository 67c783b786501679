/*
 * Watches the outcome of each HTTP call and decides when the host in use should change. onFailure
 * and onResponse first drop any call whose host differs from the current one, so late results from
 * an old host cannot trigger a switch. A failure, or a response lacking the hosts header, starts
 * switchHostLambda on the IO scope. A good response hands the header to parseHostList and may ping
 * the primary host to return to it. The shared isSwitching flag is checked before every launch, so
 * no new work starts while a main-host ping is running.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Response

class HostCallback(
    hostManager: HostManagerImpl,
    private val taskRepository: TaskRepository,
    coroutineScopeProvider: CoroutineScopeProvider,
) : HttpCallback {

    private val hostManager: HostManager = hostManager

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so later switch or ping
     * launches still run; all of them go to the provider's IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineScopeProvider.ioDispatcher)

    /**
     * Cleared before the main-host ping starts, so that ping is tried at most once per instance
     * even when it fails.
     */
    private var mainCheckPending = true

    /**
     * Read before each launch; in this class only the main-host ping sets it, true for the ping's
     * duration and false again after success, failure or an IOException.
     */
    private val isSwitching = AtomicBoolean(false)

    /**
     * Read on every access, so the tag follows the host that is current at that moment, not the
     * one at construction.
     */
    override val tag: String
        get() = hostManager.getCurrentHost()

    override fun onFailure(
        exception: IOException,
        url: HttpUrl,
    ) {
        val host = url.host
        // Compares host parts only; failures for a host that was already switched away from stop
        // here.
        if (url.host != hostManager.getCurrentHost().toHttpUrl().host) {
            XMediatorLogger.debug(Category.hostSwitch) { this.ignoringPreviousHostMessage() }
            return
        }
        // With the toggle on, DNS lookup failures are logged at debug level and never cause a
        // switch.
        if (XMediatorToggles.excludeUnknownHostExceptionEnabled
            && exception is UnknownHostException
        ) {
            XMediatorLogger.debug(Category.hostSwitch) { this.excludedErrorMessage(exception) }
            return
        }
        XMediatorLogger.warning(Category.hostSwitch) {
            this.describeHostError(
                exception,
                url
            )
        }
        val hosts = ensureHttps(host)
        if (!isSwitching.get()) {
            scope.launch {
                switchHostLambda(hosts)
            }
        }
    }

    override fun onResponse(
        response: Response,
        url: HttpUrl,
    ) {
        // Responses from a non-current host are dropped silently, while failures from one are
        // logged.
        if (url.host ==
            hostManager.getCurrentHost().toHttpUrl().host
        ) {
            val host = url.host
            // An 801 code counts as having the header, so a pacing reply never triggers a switch;
            // the let below still runs only if the header is really there.
            if (hasHostsHeader(response)) {
                response.header("x3m-hosts")?.let { hosts ->
                    if (hosts.isNotEmpty()) {
                        scope.launch {
                            parseHostList(hosts)
                        }
                    }
                }
                // Runs even when the header was absent under an 801 reply, so a check-main
                // strategy is still honoured then.
                checkMainHost(response)
            } else {
                XMediatorLogger.warning(Category.hostSwitch) { this.noHostsHeaderMessage(url, response) }
                val hosts = ensureHttps(host)
                if (!isSwitching.get()) {
                    scope.launch {
                        switchHostLambda(hosts)
                    }
                }
            }
        }
    }

    // Once per session, when the server asks for it, pings the main host and switches back to it.
    private fun checkMainHost(response: Response) {
        // header returns null when the header is missing, and null.equals(...) is false, so no
        // strategy header means no check and the pending flag stays set.
        if (response.header(
                "x3m-host-strategy"
            ).equals(
                "check-main"
            ) && mainCheckPending
        ) {
            mainCheckPending = false
            // toHttpUrl throws if the primary host string is not a full URL; only its host part is
            // pinged.
            val main = hostManager.getPrimaryHost().toHttpUrl()
            val mainHost = ensureHttps(main.host)
            XMediatorLogger.warning(Category.hostSwitch) { this.switchingToMainMessage(mainHost) }
            if (!isSwitching.get()) {
                scope.launch {
                    try {
                        isSwitching.set(true)
                        val isSuccessful = taskRepository.ping(mainHost)
                        isSwitching.set(false)
                        // Only a successful ping calls resetHost; a failed ping leaves the current
                        // host unchanged, and no second attempt follows because the pending flag
                        // is already cleared.
                        if (isSuccessful) {
                            XMediatorLogger.debug(Category.hostSwitch) { this.successfulPingMessage(main) }
                            hostManager.resetHost()
                        } else {
                            XMediatorLogger.warning(Category.hostSwitch) { this.badPingMessage(main) }
                        }
                    } catch (exception: IOException) {
                        isSwitching.set(false)
                        XMediatorLogger.warning(
                            Category.hostSwitch
                        ) { this.badPingErrorMessage(exception, main) }
                    }
                }
            }
        }
    }

    private fun ignoringPreviousHostMessage(): String =
        "Potential problem, but of a previous host, so ignoring."

    private fun excludedErrorMessage(exception: IOException): String =
        "Error ${exception.javaClass} is Excluded, so ignoring."

    private fun describeHostError(exception: IOException, url: HttpUrl): String =
        "Potential host problem, error ${exception.javaClass} for $url. Will ping."

    private fun noHostsHeaderMessage(url: HttpUrl, response: Response): String =
        "Potential host problem, no x3m-hosts header found for $url - code: ${response.code}. Will ping."

    private fun switchingToMainMessage(host: String): String =
        "Trying to switch to main host $host."

    private fun successfulPingMessage(url: HttpUrl): String =
        "Successful ping, switching to main host $url."

    private fun badPingMessage(url: HttpUrl): String = "Bad ping, couldn't switch to main host $url."

    private fun badPingErrorMessage(
        exception: IOException,
        url: HttpUrl,
    ): String = "Bad ping, error ${exception.javaClass}. Couldn't switch to main host $url."

    // Code 801 means the server is pacing requests, so missing headers are not treated as a host problem.
    private fun hasHostsHeader(response: Response): Boolean {
        if (response.code == 801) {
            XMediatorLogger.debug(Category.hostSwitch) { this.hostsPacingMessage() }
            return true
        }

        val hosts = response.header("x3m-hosts")
        // An empty header value counts as missing, the same as null.
        return hosts.isNullOrEmpty().not()
    }

    private fun hostsPacingMessage(): String = "HTTP Code Pacing detected. Ignoring headers."

    private fun ensureHttps(host: String): String =
        if (host.startsWith("https://")) host else "https://$host"
}
