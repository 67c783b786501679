/*
 * Defines the "NW-FYBER" logging category shared by the Fyber adapter code.
 */
package com.drabenex.xmediator.mediation.fyber.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val fyberCategoryName = Category("NW-FYBER")
internal fun Category.Companion.fyberCategory(): Category = fyberCategoryName
