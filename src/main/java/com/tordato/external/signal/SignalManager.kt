/*
 * Decides whether a third-party SDK is switched on, using a remote config flag, consent data and
 * an embedded key. Every public entry point reads getRemoteInitFlag, a three-state flag: null
 * leaves the SDK untouched, false routes to disableSdk and true allows enabling. initialize,
 * startSdk and applyState differ in what else they demand before enabling. resolveEnabled reports
 * the combined state for callers such as the consent use cases.
 */
package com.tordato.external.signal

import android.app.Application
import android.content.Context
import com.garlano.iabtcf.utils.IabTcfConsentReader
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import timber.log.Timber

object SignalManager {

    /**
     * Checked against the consented purpose IDs, not vendor IDs, in hasRequiredConsent; all three
     * must be present.
     */
    private val requiredVendorIds = listOf(1, 8, 10)

    fun initialize(context: Context) {
        // A context whose applicationContext is not an Application makes the cast throw, and
        // initialization stops silently.
        val app = try {
            context.applicationContext as Application
        } catch (e: Throwable) {
            return
        }

        // Each entry point returns early if the embedded key literal is blank.
        if ("rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA==".isBlank()) return

        val isRemoteInitEnabled = getRemoteInitFlag()
        // Passes the key to a.b, then calls a.e. Failures are logged and swallowed, so initialize
        // never throws from here.
        fun enable() {
            try {
                com.cyleren.sdk.api.a.b(
                    app,
                    "rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA=="
                )
                com.cyleren.sdk.api.a.e(app)
            } catch (e: Throwable) {
                Timber.w(e)
                e.printStackTrace()
            }
        }

        when (isRemoteInitEnabled) {
            null -> Unit
            true -> {
                // With the flag true, enable() runs if a.c(app) already returns true or consent is
                // present; otherwise the SDK is disabled. Example: flag true, a.c false, no vendor
                // consent leads to disableSdk.
                if (com.cyleren.sdk.api.a.c(app) || hasRequiredConsent(app)) enable()
                else disableSdk(app)
            }
            false -> disableSdk(app)
        }
    }

    /**
     * Unlike initialize, this path checks no consent and calls a.b with the key when the flag is
     * true.
     */
    fun startSdk(application: Application) {
        if ("rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA==".isBlank()) return

        val isRemoteInitEnabled = getRemoteInitFlag()
        fun enable() {
            try {
                com.cyleren.sdk.api.a.b(
                    application,
                    "rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA=="
                )
            } catch (e: Throwable) {
                Timber.w(e)
                e.printStackTrace()
            }
        }

        when (isRemoteInitEnabled) {
            true -> enable()
            false -> disableSdk(application)
            null -> Unit
        }
    }

    /**
     * enabled=false always disables, even when the remote flag is unknown; enabled=true still
     * needs the flag to be true before enableSdk runs.
     */
    fun applyState(application: Application, enabled: Boolean) {
        if ("rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA==".isBlank()) return

        if (!enabled) {
            disableSdk(application)
            return
        }

        val isRemoteInitEnabled = getRemoteInitFlag()
        when (isRemoteInitEnabled) {
            true -> enableSdk(application)
            false -> disableSdk(application)
            null -> Unit
        }
    }

    /**
     * Returns null when the key is blank or the flag is unknown, false when the flag is false, and
     * otherwise whatever a.c returns.
     */
    fun resolveEnabled(application: Application): Boolean? {
        if ("rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA==".isBlank()) return null

        val isRemoteInitEnabled = getRemoteInitFlag() ?: return null
        return when (isRemoteInitEnabled) {
            true -> com.cyleren.sdk.api.a.c(application)
            false -> false
        }
    }

    fun enableSdk(application: Application) {
        // Skips a.e when a.c already returns true, so repeated calls do not call a.e again.
        if (com.cyleren.sdk.api.a.c(application)) return
        com.cyleren.sdk.api.a.e(application)
    }

    fun disableSdk(application: Application) {
        com.cyleren.sdk.api.a.f(application)
    }

    /**
     * Needs vendor consent for either vendor 1263 or 1365, and then all of requiredVendorIds among
     * the consented purposes.
     */
    fun hasRequiredConsent(application: Application): Boolean {
        val hasOooConsent =
            IabTcfConsentReader.hasVendorConsent(application, 1263) ||
                IabTcfConsentReader.hasVendorConsent(application, 1365)
        if (!hasOooConsent) return false

        val consentedPurposes = IabTcfConsentReader.getConsentedPurposeIds(application)
        return consentedPurposes.containsAll(requiredVendorIds)
    }

    /**
     * null means the value did not come from the backend, so callers take no action instead of
     * acting on a default.
     */
    fun getRemoteInitFlag(): Boolean? {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // The key must appear in the combined config map and have a remote source, or the method
        // returns null.
        val values = remoteConfig.all
        val value = remoteConfig.getValue("INIT_LOW_LAG_LABS_SDK")
        // Only a value actually fetched from the backend counts; defaults are ignored.
        if (!values.containsKey("INIT_LOW_LAG_LABS_SDK") || value.source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return null
        }
        // asBoolean decides true or false for the fetched string.
        return value.asBoolean()
    }
}
