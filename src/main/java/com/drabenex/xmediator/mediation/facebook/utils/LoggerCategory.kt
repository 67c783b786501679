/*
 * Provides one shared "NW-FACEBOOK" logging category as an extension property on Category's
 * companion.
 */
package com.drabenex.xmediator.mediation.facebook.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val category = Category("NW-FACEBOOK")

val Category.Companion.Facebook: Category
    get() = category
