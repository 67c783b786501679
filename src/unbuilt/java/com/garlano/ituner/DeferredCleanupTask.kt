/*
 * When run, calls the application's triggerSetupMintegral and does nothing else.
 */
package com.garlano.ituner

class DeferredCleanupTask(private val app: AppApplication) {
    fun run() {
        app.triggerSetupMintegral()
    }
}
