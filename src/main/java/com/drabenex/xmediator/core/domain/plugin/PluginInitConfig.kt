/*
 * Carries plugin initialization parameters and the roles assigned, which default to none.
 */
package com.drabenex.xmediator.core.domain.plugin

data class PluginInitConfig(
    val params: Map<String, Any>,
    val roles: Set<PluginType> = emptySet(),
)
