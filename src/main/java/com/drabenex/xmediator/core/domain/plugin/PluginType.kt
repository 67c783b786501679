package com.drabenex.xmediator.core.domain.plugin

/** The kinds of SDK plugin the settings list: analytics services and measurement (MMP) services. Written from its callers. */
enum class PluginType { ANALYTICS, MMP }
