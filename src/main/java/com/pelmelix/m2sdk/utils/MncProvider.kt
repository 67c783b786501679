/*
 * Returns every character after the first three of the operator code.
 */
package com.pelmelix.m2sdk.utils

class MncProvider(private val operatorCode: String) : () -> String {
    override fun invoke(): String {
        return operatorCode.substring(3, operatorCode.length)
    }
}
