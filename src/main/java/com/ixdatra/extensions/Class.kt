package com.ixdatra.extensions

/**
 * 检查类是否存在.
 *
 * @param className 类全名
 */
fun classExists(className: String): Boolean = runCatching { Class.forName(className) }.isSuccess

/**
 * 创建类的实例.
 */
inline fun <reified T> Class<*>.instantiate(): T = kotlin.run { getDeclaredConstructor().newInstance() as T }
