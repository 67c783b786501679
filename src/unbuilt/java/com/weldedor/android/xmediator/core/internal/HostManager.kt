/*
 * Keeps the list of API hosts and the host currently in use, backed by a ListSyncer store. The
 * host list comes from hosts saved during this run, else the stored list, else three built-in
 * fallbacks. The current host starts as the stored session value or the first fallback. switchHost
 * rotates to the next host in the list, resetHost returns to the first one, and both write the
 * chosen host back to storage.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

@Suppress("HardcodedHttpUrl")
internal class HostManager(
    private val storage: ListSyncer,
) : ConfigRepository {

    companion object {
        private val fallbackHosts = listOf(
            "https://api.mediation.example",
            "https://api.mediation-backup.example",
            "https://api.mediation-alt.example",
        )
    }

    /**
     * The store is read once, on first access, so later changes to the stored list are seen only
     * through savedHosts.
     */
    private val remoteHosts: List<String> by lazy {
        storage.all ?: fallbackHosts
    }

    private var savedHosts: ArrayList<String>? = null

    private val defaultHost: String by lazy {
        storage.currentSession ?: "https://api.mediation.example"
    }

    /**
     * Stays null until a switch or reset happens, so getCurrentHost falls back to defaultHost.
     */
    private var currentHost: String? = null

    override fun getCurrentHost(): String = currentHost ?: defaultHost

    override fun getPrimaryHost(): String = getHosts().first()

    fun getHosts(): List<String> = savedHosts ?: remoteHosts

    override suspend fun switchHost(host: String) {
        val currentHost = getCurrentHost()
        // A request naming any host other than the current one changes nothing.
        if (host != currentHost) {
            XMediatorLogger.debug(HostSwitchCategory.hostSwitchTag) {
                "Attempted to switch with unmatching hosts to same host $host, $currentHost."
            }
        } else {
            val index = getHosts().indexOf(host)
            // For hosts [a, b, c] and current c, index 2 gives newIndex 3, which wraps to a; a
            // host missing from the list gives index -1, so newIndex 0 picks the first host.
            val newIndex = index + 1
            val newHost = if (newIndex >= getHosts().size) {
                getHosts().first()
            } else {
                getHosts()[newIndex]
            }
            XMediatorLogger.error(HostSwitchCategory.hostSwitchTag) { "Switching from $host to $newHost." }
            this.currentHost = newHost
            storage.loadValue(newHost)
        }
    }

    override suspend fun resetHost() {
        val newHost = getHosts().first()
        this.currentHost = newHost
        storage.loadValue(newHost)
    }

    override suspend fun saveHosts(hosts: ArrayList<String>) {
        // Lists are compared by content, so saving an equal list neither logs nor writes to
        // storage.
        if (savedHosts.isNullOrEmpty() || savedHosts != hosts) {
            XMediatorLogger.info(HostSwitchCategory.hostSwitchTag) { "Saving new hosts $hosts" }
            savedHosts = hosts
            storage.saveAll(hosts)
        }
    }
}
