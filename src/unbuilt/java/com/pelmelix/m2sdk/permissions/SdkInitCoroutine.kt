/*
 * Initializes M2SDK with the activity's application context rather than the activity itself.
 */
package com.pelmelix.m2sdk.permissions

import android.app.Activity
import com.pelmelix.m2sdk.external.M2SDK

class SdkInitCoroutine(
    private val activity: Activity
) {
    suspend operator fun invoke() {
        M2SDK.initialize(activity.applicationContext)
    }
}
