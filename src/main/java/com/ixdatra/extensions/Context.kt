/*
 * Context extensions for permission checks, main-process detection, package info and typed
 * system-service lookup.
 */
package com.ixdatra.extensions

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Process
import com.ixdatra.ProcessInfoHelper

/**
 * 输出`Application`对象.
 */
inline val Context.application: Application
    get() = applicationContext as Application

/**
 * 检查是否拥有指定的权限.
 *
 * @param name 权限名
 */
fun Context.hasPermission(name: String): Boolean {
    // Checks against this process's own pid and uid, so it reflects what the running app holds.
    return checkPermission(name, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
}

/**
 * 检查是否拥有列表权限中的任一权限.
 *
 * @param list 权限名列表
 */
fun Context.hasAnyPermission(vararg list: String): Boolean = list.any { hasPermission(it) }

/**
 * 是否为主进程.
 */
inline val Context.isMainProcess: Boolean get() = ProcessInfoHelper.isImportantProcess(this)

/**
 * 获取包信息.
 *
 * @param flags 标识
 */
fun Context.getPackageInfo(flags: Int): PackageInfo? {
    // Any exception from the lookup is swallowed and returned as null.
    return runCatching { getCompatPackageInfo(packageManager, packageName, flags) }.getOrNull()
}

/**
 * 获取包信息.
 */
val Context.packageInfo: PackageInfo? get() = getPackageInfo(0)

/**
 * 获取系统服务.
 *
 * @param name serviceName
 */
inline fun <reified T> Context.getService(name: String): T? {
    // The safe cast yields null both when the service is absent and when it has another type.
    return kotlin.run { getSystemService(name) as? T }
}
