/*
 * Shows user identifiers and debug settings and lets the user share them as JSON. onCreate builds
 * a UserInfoViewModel from ServiceLocator stores when the locator is initialized, and otherwise
 * UserInfoNotInitialized. It then starts two collectors in a scope the activity owns: one writes
 * each UI state into four text views, and the other hands each share payload to share(). The share
 * menu item calls onShareClicked, which feeds that second collector. onDestroy cancels the scope
 * and then clears the contract.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain.GetUserInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.internal.AdvertisingIdProvider2
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.EarlyInitStatus
import com.weldedor.android.xmediator.core.internal.SdkConfig
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import com.weldedor.android.xmediator.core.internal.WebViewAccessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class UserInfoActivity : Activity() {
    private var userInfoContract: UserInfoContract? = null

    private var coroutineScope: CoroutineScope? = null

    private var isLoomit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the SDK check fails the method returns early and leaves the scope and contract
        // null; the ?. calls elsewhere then do nothing.
        if (!checkSdkInitializedOrFinish(this)) return

        coroutineScope = CoroutineScope(DispatcherProvider().defaultDispatcher.value)

        // The key "isLoomit" must match the one written in launch; a missing extra means false,
        // and the value also goes to configureActionBar.
        isLoomit = intent.getBooleanExtra("isLoomit", false)

        setContentView(R.layout.com_weldedor_layout_activity_user_info)
        configureActionBar(R.string.com_weldedor_string_user_info_label, isLoomit = isLoomit)

        // Whether ServiceLocator is initialized decides which contract is used, so without it the
        // screen still gets a contract without touching the locator's stores.
        userInfoContract =
            if (ServiceLocator.isInitialized()) {
                UserInfoViewModel(
                    getUserInfo =
                        GetUserInfo(
                            context = ServiceLocator.requireApplication().applicationContext,
                            placementRepository = ServiceLocator.placementRepositoryImpl.value as DebuggingSuiteRepository,
                            advertisingIdProvider = ServiceLocator.fileSystemStore.value as AdvertisingIdProvider2,
                            consentRepository = ServiceLocator.configStore.value as WebViewAccessor,
                            testDeviceSettingsRepository = ServiceLocator.telemetryStore.value as EarlyInitStatus,
                            sessionParamsRepository = SdkConfig,
                        ),
                )
            } else {
                UserInfoNotInitialized()
            }

        // The collectors run until the scope is cancelled in onDestroy, and each new UI state
        // overwrites all four text views.
        coroutineScope?.launch {
            userInfoContract?.userInfoUI?.collect { ui ->
                findViewById<TextView>(R.id.user_id).text = ui.userId
                findViewById<TextView>(R.id.ifa_id).text = ui.ifa
                findViewById<TextView>(R.id.xifa_id).text = ui.xIfa
                findViewById<TextView>(R.id.debug_settings).text = ui.debugSetting
            }
        }

        // Each share payload is serialized to JSON and passed to share() with the label "User
        // Info".
        coroutineScope?.launch {
            userInfoContract?.shareUserInfo?.collect { info ->
                share(this@UserInfoActivity, "User Info", info.toJsonString())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returning true makes the inflated share menu visible.
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    override fun onDestroy() {
        // Cancelling the activity scope first stops both collectors before the contract is cleared
        // and before the activity is torn down.
        coroutineScope?.cancel()
        userInfoContract?.onCleared()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                // The resulting share payload reaches the user through the shareUserInfo collector
                // started in onCreate, not through this return value.
                userInfoContract?.onShareClicked()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Starts this screen from the given context and passes isLoomit as an intent extra that
         * onCreate reads back.
         */
        fun launch(
            context: Context,
            isLoomit: Boolean,
        ) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating UserInfoActivity... isLoomit: $isLoomit" }
            val intent = Intent(context, UserInfoActivity::class.java)
            intent.putExtra("isLoomit", isLoomit)
            context.startActivity(intent)
        }
    }
}
