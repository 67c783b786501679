/*
 * Process-wide registry that sorts plugin services by role into thread-safe lists, skipping
 * repeats of the same type and class name. Callers register services and later read copies of each
 * list. reset empties the keys and lists, so the same classes can register again.
 */
package com.drabenex.xmediator.core.domain.plugin

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object PluginServiceProvider {

    private val registeredKeys: MutableSet<String> =
        Collections.newSetFromMap(ConcurrentHashMap())
    private val mmpServices = CopyOnWriteArrayList<MMPService>()
    private val analyticsServices = CopyOnWriteArrayList<AnalyticsService>()

    internal fun register(service: Any, type: PluginType) {
        // Each service class is registered at most once per plugin type
        val key = "${type.name}:${service.javaClass.name}"
        // add on the concurrent set is atomic, so when two threads race with one key only one goes
        // on.
        if (!registeredKeys.add(key)) return
        when (type) {
            PluginType.MMP -> if (service is MMPService) mmpServices.add(service)
            PluginType.ANALYTICS -> if (service is AnalyticsService) analyticsServices.add(service)
        }
    }

    /**
     * Returns a copy, so later registrations leave a list already handed out unchanged.
     */
    internal fun allMmp(): List<MMPService> = mmpServices.toList()
    internal fun allAnalytics(): List<AnalyticsService> = analyticsServices.toList()

    internal fun reset() {
        registeredKeys.clear()
        mmpServices.clear()
        analyticsServices.clear()
    }
}
