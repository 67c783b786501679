/*
 * Appends obj and then c to the given builder and returns the builder's entire contents.
 */
package com.garlano.ituner.norvinia.sdk

object SimpleCacheHelper {
    @JvmStatic
    fun appendCharAndToString(builder: StringBuilder, obj: Any?, c: Char): String {
        builder.append(obj)
        builder.append(c)
        return builder.toString()
    }
}
