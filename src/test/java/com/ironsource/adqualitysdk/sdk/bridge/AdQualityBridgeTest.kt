package com.ironsource.adqualitysdk.sdk.bridge

import android.app.Activity
import com.garlano.coreprovider.utils.DebugBuildUtils
import com.garlano.ituner.AppApplication
import com.garlano.ituner.ad.AdManager
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdQualityBridgeTest {

    private val app = AppApplication.getInstance()
    private val sdkConfig = SdkConfig.getInstance()

    @Test
    fun aScreenStartsTheBridgeWhichStopsAtItsStrippedStringTables() {
        SdkConfig.setLogLevel(sdkConfig, ISAdQualityLogLevel.NONE)
        // AdManager sets up the ad SDKs once a process: let this screen be the first.
        AdManager::class.java.getDeclaredField("initializedSDKs").apply { isAccessible = true }.setBoolean(AdManager, false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        AdManager.onCreate(activity)
        AdManager.onDestroy()

        // The start task took the app's config, then its first hidden string ended it: neither success nor failure
        // was reported, and the failure went no further than the app's try.
        val expected = if (DebugBuildUtils.isDebuggable(app)) ISAdQualityLogLevel.DEBUG else ISAdQualityLogLevel.INFO
        assertEquals(expected, sdkConfig.logLevel)
        assertEquals(SdkConfig.InitState.NOT_STARTED, sdkConfig.initState)
    }

    @Test
    fun withEmptyKeyTablesTheStartAndItsFailureReportDecodeNothing() {
        val task = SdkStartTask(sdkConfig, ISAdQualityConfig.Builder().build(), "key", app, null)

        assertThrows(StringIndexOutOfBoundsException::class.java) { task.run() }
        assertEquals(SdkConfig.InitState.NOT_STARTED, sdkConfig.initState)
    }
}
