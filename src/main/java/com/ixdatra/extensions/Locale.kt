package com.ixdatra.extensions

import java.util.Locale
import java.util.TimeZone

/**
 * 默认区域.
 */
inline val defaultLocale: Locale get() = Locale.getDefault()

/**
 * 默认时区.
 */
inline val defaultTimeZone: TimeZone get() = TimeZone.getDefault()
