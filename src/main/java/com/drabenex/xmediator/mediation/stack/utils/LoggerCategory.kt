/*
 * Defines the shared NW-STACK logging category, reachable through Category's companion.
 */
package com.drabenex.xmediator.mediation.stack.utils

import com.drabenex.xmediator.core.utils.logging.Category

val stackCategory: Category = Category("NW-STACK")

fun Category.Companion.getStackCategory() = stackCategory
