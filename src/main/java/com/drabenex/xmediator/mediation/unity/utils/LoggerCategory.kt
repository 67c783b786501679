/*
 * Every toLoggerCategory call in this package returns the same shared NW-UNITY category.
 */
package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val unityCategory = Category("NW-UNITY")

internal fun Category.Companion.toLoggerCategory(): Category = unityCategory
