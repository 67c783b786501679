package com.ixdatra

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.garlano.testing.runUntil
import io.draderia.sdk.scheduling.workers.HeartbeatWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors
import android.Manifest
import android.telephony.TelephonyManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder

@RunWith(RobolectricTestRunner::class)
class DraderiaHeartbeatTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val heartbeats get() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("io.draderia.sdk.heartbeat").get()

    @Test
    fun theHeartbeatRunsWithConsentAndUploadsToTheBackend() {
        DataBackendFixture.start(app)
        val backend = DataBackendFixture.server
        Ixdatra.initialize(app, app.getString(com.garlano.itunerlib.R.string.monedata_asset_key), false)
        runUntil { Ixdatra.isInitialized() }
        val draderia = PartnerRegistry.findAdapterById("draderia")!!
        runUntil { draderia.isReady() }
        assertTrue(backend.received("/draderia/config").isNotEmpty())

        try {
            Ixdatra.Consent.set(app, true)
            Ixdatra.start(app)
            runUntil { draderia.isStarted() && heartbeats.isNotEmpty() }
            val info = heartbeats.single()
            // The modem reports its operator and a registered LTE cell (read with the location permission).
            val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
            telephony.setNetworkOperator("310260")
            telephony.setSimOperatorName("Example")
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            telephony.setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setPci(42).build()).build()))
            // Run the enqueued job as WorkManager would once its delay and constraints are met.
            val executor = Executors.newSingleThreadExecutor()
            val params = WorkerParameters(info.id, Data.EMPTY, info.tags, WorkerParameters.RuntimeExtras(), 0, 0, executor,
                WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
                { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() })
            assertEquals(ListenableWorker.Result.success(), runBlocking { HeartbeatWorker(app, params).doWork() })
            // Robolectric's default network is cellular, and the backend's config sets no interval: 60 minutes.
            val sent = backend.received("/draderia/heartbeat").last()
            assertTrue(sent, sent.contains("\"packageName\":\"${app.packageName}\"") && sent.contains("\"intervalMinutes\":60"))
            assertTrue(sent, sent.contains("\"mcc\":\"310\"") && sent.contains("\"physicalCellId\":42,") && sent.contains("\"technology\":\"LTE\""))

            // Withdrawn consent stops the partner and cancels its heartbeat.
            Ixdatra.Consent.set(app, false)
            runUntil { !draderia.isStarted() }
            runUntil { heartbeats.all { it.state == WorkInfo.State.CANCELLED } }
        } finally {
            Ixdatra.stop(app)
            runUntil { !Ixdatra.isStarted() }
        }
    }
}
