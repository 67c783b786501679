/*
 * When run, calls the application's triggerSetupPubmatic and does nothing else.
 */
package com.garlano.ituner

class DeferredStartupTask(private val app: AppApplication) {
    fun run() {
        app.triggerSetupPubmatic()
    }
}
