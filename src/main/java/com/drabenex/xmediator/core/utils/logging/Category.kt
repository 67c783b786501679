/*
 * Wraps a marker string as a log category with no runtime object, since it is an inline value
 * class. The companion holds the shared markers, and only default is public.
 */
package com.drabenex.xmediator.core.utils.logging

@JvmInline
value class Category(val marker: String) {
    companion object {
        val default: Category = Category("DEFAULT")
        internal val prebid: Category = Category("PREBID")
        internal val banner: Category = Category("BANNER")
        internal val interstitial: Category = Category("INTERSTITIAL")
        internal val rewarded: Category = Category("REWARDED")
        internal val appOpen: Category = Category("APPOPEN")
        internal val native: Category = Category("NATIVE")
    }
}
