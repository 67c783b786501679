package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * What XMediatorLogger writes through: a placeholder that caches until the SDK's settings arrive,
 * the configured service, or a disabled one. Written from XMediatorLogger's calls.
 */
internal interface LoggerService {
    fun log(category: Category, level: Level, message: () -> String)
    fun log(timestamp: Long, category: Category, level: Level, message: () -> String)
    fun clear()
}
