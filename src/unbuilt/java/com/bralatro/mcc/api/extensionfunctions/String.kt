/*
 * Exposes a String extension that returns BralatroTools' SHA-256 hash of the receiver, with an
 * optional salt.
 */
@file:JvmName("String")

package com.bralatro.mcc.api.extensionfunctions

import androidx.annotation.Keep
import com.bralatro.mcc.api.tools.BralatroTools

@Keep
fun String.asSha256Hash(useSalt: Boolean): String {
    return BralatroTools.sha256Hash(this, useSalt)
}
