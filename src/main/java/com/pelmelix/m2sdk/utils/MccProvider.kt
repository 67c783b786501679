/*
 * Returns the first three characters of the operator code on each call.
 */
package com.pelmelix.m2sdk.utils

class MccProvider(private val operatorCode: String) : () -> String {
    override fun invoke(): String {
        return operatorCode.substring(0, 3)
    }
}
