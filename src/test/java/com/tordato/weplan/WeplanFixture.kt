package com.tordato.weplan

import android.Manifest
import android.app.Application
import android.content.Context
import com.zalrobex.localbackend.LocalWeplanServer
import com.zalrobex.sdk.core.service.SdkService
import com.zalrobex.weplansdk.RepositoryProvider
import com.zalrobex.weplansdk.SdkRepository
import org.robolectric.Shadows.shadowOf

/** One local Weplan backend for the test JVM, with this app's local credentials registered, and the SDK pointed at it. */
object WeplanFixture {
    val server: LocalWeplanServer by lazy { LocalWeplanServer(0).start() }

    fun start(app: Application) {
        startedServices.clear()
        server.register(
            app.packageName,
            app.getString(com.tordato.countryradios.R.string.weplan_client_id),
            app.getString(com.tordato.countryradios.R.string.weplan_client_secret),
        )
        app.getSharedPreferences(RepositoryProvider.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putString(SdkRepository.KEY_API_BASE_URL, server.baseUrl()).commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    private val startedServices = mutableListOf<String?>()

    /** Whether the SDK's service was started since [start] (other parts of the app start their own services too). */
    fun sdkServiceStarted(app: Application): Boolean {
        while (true) startedServices += (shadowOf(app).nextStartedService ?: break).component?.className
        return SdkService::class.java.name in startedServices
    }
}
