package com.ixdatra

import android.content.Context
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.ixdatra.localbackend.LocalDataBackend
import org.robolectric.Robolectric

/**
 * One local data backend for the test JVM (the SDKs keep their HTTP clients, and so the base URL,
 * for the whole process), with the SDKs' base URL settings pointed at it; and what the system
 * does at process start that Robolectric leaves out: the manifest's Ixdatra provider and the
 * WorkManager of this application.
 */
object DataBackendFixture {
    val server: LocalDataBackend by lazy {
        LocalDataBackend(0).partner("calbevan", """{"provider":"radios","foreground":false}""")
            .partner("draderia", "{}").partner("ipinfo", "{}").start()
    }

    fun start(context: Context) {
        context.getSharedPreferences("com.ixdatra", Context.MODE_PRIVATE).edit()
            .putString(Settings.KEY_API_BASE_URL, server.baseUrl()).commit()
        context.getSharedPreferences("io.draderia.sdk", Context.MODE_PRIVATE).edit()
            .putString("api_url", server.baseUrl() + "draderia/").commit()
        context.getSharedPreferences("io.ipinfo.device", Context.MODE_PRIVATE).edit()
            .putString("api_url", server.baseUrl() + "ipinfo/").commit()
        val configuration = Configuration.Builder().setDefaultProcessName(android.app.Application.getProcessName()).build()
        WorkManagerImpl.setDelegate(
            WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(configuration.taskExecutor))
        )
        Robolectric.buildContentProvider(InitializationProvider::class.java)
            .create("${context.packageName}.ixdatra-init")
    }
}
