/*
 * Shared helpers for debugging-suite activities: an SDK-initialization guard, action bar styling,
 * a repeating ticker flow, text sharing through the system chooser, pretty-printed JSON and
 * dp-to-pixel conversion.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.utils

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.GsonBuilder
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flow

private fun notInitializedMessage(activity: Activity) =
    "${activity.javaClass.simpleName} opened before SDK initialization. Finishing activity."

/**
 * Returns false after logging and finishing when the service locator is not initialized; finish()
 * does not stop the calling method, so callers should return as soon as this yields false.
 */
internal fun Activity.checkSdkInitializedOrFinish(): Boolean {
    if (!ServiceLocator.isInitialized()) {
        XMediatorLogger.error(Category.debuggingSuite) {
            notInitializedMessage(this)
        }
        finish()
        return false
    }
    return true
}

fun Activity.configureActionBar(
    titleResourceId: Int,
    isLoomit: Boolean = false,
    isLogoEnabled: Boolean = false
) {
    actionBar?.setTitle(titleResourceId)
    actionBar?.setHomeAsUpIndicator(R.drawable.com_weldedor_drawable_baseline_arrow_back)

    actionBar?.setBackgroundDrawable(
        ColorDrawable(
            ContextCompat.getColor(
                this,
                R.color.com_weldedor_color_loomit_blue
            )
        )
    )

    // Logo settings are applied only when asked for; otherwise the action bar keeps its default
    // home display.
    if (isLogoEnabled) {
        actionBar?.run {
            setDisplayShowHomeEnabled(true)
            setLogo(R.drawable.com_weldedor_drawable_action_bar_logo)
            setDisplayUseLogoEnabled(true)
        }
    }

    // The status bar color is set only below Android 15; on newer versions this step is skipped.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_loomit_blue)
    }
}

/**
 * Emits once after initialDelay, then once per period, until the collector is cancelled; conflate
 * means a slow collector gets only the latest pending tick instead of a queue of them.
 */
internal fun tickerFlow(period: Duration, initialDelay: Duration = Duration.ZERO): Flow<Unit> = flow {
    delay(initialDelay)
    emit(Unit)
    while (true) {
        delay(period)
        emit(Unit)
    }
}.conflate()

internal fun Activity.share(title: String, content: String) {
    Intent().run {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, content)
        type = "text/plain"
        startActivity(Intent.createChooser(this, title))
    }
}

fun Any.toJsonString(): String {
    return GsonBuilder().setPrettyPrinting().create().toJson(this)
}

/**
 * Scales by the system display density and truncates, so with density 1.5 the value 3 gives 4, not
 * 5.
 */
internal fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
