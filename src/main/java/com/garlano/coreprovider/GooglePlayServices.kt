/*
 * Holds two Boolean checks, each taking a Context.
 */
package com.garlano.coreprovider

import android.content.Context

object GooglePlayServices {
    fun exists(context: Context): Boolean {
        TODO()
    }

    fun isAvailable(context: Context): Boolean {
        TODO()
    }
}
