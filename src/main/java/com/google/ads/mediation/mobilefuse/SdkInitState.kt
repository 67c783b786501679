/*
 * Lists the initialization stages a mediation SDK can be in.
 */
package com.google.ads.mediation.mobilefuse

private enum class SdkInitState {
    IDLE, INITIALIZING, INITIALIZED, FAILED
}
