/*
 * Reports to the app that init succeeded, or why it failed.
 */
package com.zalrobex.weplansdk

import com.zalrobex.weplansdk.init.WeplanSdkException

interface WeplanSdkCallback {
    fun onSdkInit()

    fun onSdkError(ex: WeplanSdkException)
}
