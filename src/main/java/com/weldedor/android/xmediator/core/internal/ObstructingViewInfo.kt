/*
 * Holds the class name, parent class name and content description of a view, all nullable and
 * mutable.
 */
package com.weldedor.android.xmediator.core.internal

data class ObstructingViewInfo(
    var className: String? = null,
    var parentClassname: String? = null,
    var contentDescription: String? = null,
)
