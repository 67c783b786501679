@file:JvmName("Utils")

package io.vallelin.utils

import android.os.Build


/**
 * Returns null instead of throwing when the name is null or matches no constant. Matching is exact
 * and case-sensitive.
 */
private inline fun <reified E: Enum<E>> asEnumValueOf(name: String?) =
    try {
        name?.let { java.lang.Enum.valueOf(E::class.java, it) }
    } catch (e: IllegalArgumentException) {
        null
    }


/**
 * @returns {@code true} if the device is running Android 18+
 */
fun is18AndAbove(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
}


/**
 * @returns {@code true} if the device is running Android 18 through 20
 */
fun is18Through20(): Boolean {
    // JELLY_BEAN_MR2 + 3 is 21 (LOLLIPOP), and the bound is exclusive, so only APIs 18, 19 and 20
    // match.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
        &&  Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 + 3
}


/**
 * True on Android 21 (Lollipop) and later.
 */
fun is21AndAbove(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}


/**
 * @returns {@code true} if the device is running Android 23+
 */
fun is23AndAbove(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}


/**
 * Returns {@code true} if the current operating system is Android 4.2 (Jelly Bean MR1) or later.
 */
fun isAtLeastJellyBeanMr1(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
}


/**
 * @returns {@code true} if the device is running Android 17 or less.
 */
fun isBelowApi18(): Boolean {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
}
