/*
 * Names the Service class that SdkReceiver starts and stops.
 */
package com.zalrobex.weplansdk

import android.app.Service
import com.zalrobex.sdk.core.service.SdkService

object SdkServiceProvider {
    fun getServiceClass(): Class<out Service> = SdkService::class.java
}
