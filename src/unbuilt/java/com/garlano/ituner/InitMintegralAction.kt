/*
 * Delegates to application.initMintegral() synchronously on the calling thread.
 */
package com.garlano.ituner

class InitMintegralAction(private val application: MyApplication) {
    fun run() {
        application.initMintegral()
    }
}
