package com.garlano.testing

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Gives the test JVM the default uncaught-exception handler that an Android process always has. Without one,
 * Crashlytics' handler ends the whole JVM on any background exception (under Robolectric, Firebase Sessions'
 * service binding has no binder and its lifecycle messages throw); with it, such an exception is printed.
 */
class UncaughtExceptionReporter : RunListener() {
    override fun testRunStarted(description: Description?) {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                System.err.println("Uncaught exception on ${thread.name}:")
                e.printStackTrace()
            }
        }
    }
}
