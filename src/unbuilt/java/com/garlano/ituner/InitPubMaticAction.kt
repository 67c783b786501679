/*
 * Delegates to application.initPubMatic() synchronously on the calling thread.
 */
package com.garlano.ituner

class InitPubMaticAction(private val application: MyApplication) {
    fun run() {
        application.initPubMatic()
    }
}
