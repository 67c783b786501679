package io.cloudx.sdk.internal.bid

import android.app.Activity
import android.os.Bundle
import io.cloudx.adapter.verve.BidRequestExtrasProvider
import io.cloudx.adapter.verve.Initializer
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.initialization.AdapterReadinessRegistry
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdapterBidRequestExtrasCollectorTest {

    @Test
    fun onlyReadyNetworksAreAskedAndOneThatDoesNotAnswerInTimeIsLeftOut() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Initializer.initialize(CloudXAdapterInitParams(activity, Bundle().apply { putString("app_token", "token-1") }, object : CloudXAdapterInitListener {
            override fun onInitialized() {}
            override fun onInitializationFailed(error: CloudXError) {}
        }, CXLogger.forComponent("test"), false))
        val verve = AdNetwork("Verve")
        val silent = AdNetwork("Silent")
        val notReady = AdNetwork("NotReady")
        val asked = mutableListOf<String>()
        fun quietProvider(name: String) = object : CloudXAdapterBidRequestExtrasProvider() {
            override val extrasThreadRequirement = CloudXAdapterThreadRequirement.ANY
            override fun provideExtras(params: CloudXAdapterBidExtrasParams) { asked += name }
        }
        val readiness = AdapterReadinessRegistry().apply {
            markReady(verve)
            markReady(silent)
        }
        val collector = AdapterBidRequestExtrasCollector(
            context = activity,
            providers = mapOf(verve to BidRequestExtrasProvider, silent to quietProvider("Silent"), notReady to quietProvider("NotReady")),
            readiness = readiness,
            bidderInitData = emptyMap(),
            timeoutsMs = mapOf(silent to 50L),
        )

        val extras = runBlocking { collector.collect("unit", CloudXAdFormat.BANNER) }

        assertEquals(setOf(verve), extras.keys)
        assertEquals(setOf("bid_token", "sdk_version"), extras.getValue(verve).keySet())
        assertEquals(listOf("Silent"), asked)
    }
}
