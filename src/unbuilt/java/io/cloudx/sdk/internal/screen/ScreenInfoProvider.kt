/*
 * Works out the screen's width and height in pixels and dp, plus its density, and does this once,
 * on the first read of screenInfo. Each context gets one shared provider through ContextSingleton.
 * On Android R and newer it reads the maximum window bounds. Older versions read the default
 * display's real metrics, or the resources' metrics when there is no default display. On the newer
 * path, density and densityDpi always come from the resources' display metrics, not from the
 * window bounds.
 */
package io.cloudx.sdk.internal.screen

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import io.cloudx.sdk.internal.buildinfo.BuildInfoProvider
import io.cloudx.sdk.internal.util.ContextSingleton
import io.cloudx.sdk.internal.util.pxToDp

/**
 * Queries [ScreenInfo] through the modern window API where available, falling back to legacy
 * WindowManager definitions on older devices.
 */
class ScreenInfoProvider(
    private val context: Context,
    private val buildInfo: BuildInfoProvider
) {

    /**
     * The lazy value is cached for the provider's lifetime, so later rotation or window-size
     * changes do not update it.
     */
    val screenInfo: ScreenInfo by lazy { computeScreenInfo() }

    companion object {

        private val singleton = ContextSingleton {
            ScreenInfoProvider(it, BuildInfoProvider())
        }

        fun instance(context: Context): ScreenInfoProvider {
            return singleton[context]
        }
    }

    private fun computeScreenInfo(): ScreenInfo {
        // The non-null assertion throws if the context cannot supply a WindowManager.
        val windowManager = ContextCompat.getSystemService(context, WindowManager::class.java)!!
        return if (buildInfo.isAtLeastR()) {
            getScreenInfoModernApi(windowManager, context)
        } else {
            getScreenInfoLegacyApi(windowManager)
        }
    }

    private fun getScreenInfoLegacyApi(windowManager: WindowManager): ScreenInfo {
        val displayMetrics = DisplayMetrics()
        if (windowManager.defaultDisplay != null) {
            // getRealMetrics includes areas used by system decorations, such as the status and
            // navigation bars, so it can report larger values than the resources fallback.
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        } else {
            displayMetrics.setTo(context.resources.displayMetrics)
        }
        return ScreenInfo(
            displayMetrics.widthPixels,
            displayMetrics.heightPixels,
            pxToDp(displayMetrics.widthPixels, displayMetrics.density),
            pxToDp(displayMetrics.heightPixels, displayMetrics.density),
            displayMetrics.densityDpi,
            displayMetrics.density
        )
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun getScreenInfoModernApi(windowManager: WindowManager, context: Context): ScreenInfo {
        // These bounds are the largest area a window could take up, whatever the current window's
        // size or multi-window state.
        val bounds = windowManager.maximumWindowMetrics.bounds
        val resources = context.resources
        val densityDpi = resources.displayMetrics.densityDpi
        val density = resources.displayMetrics.density
        return ScreenInfo(
            bounds.width(),
            bounds.height(),
            pxToDp(bounds.width(), density),
            pxToDp(bounds.height(), density),
            densityDpi,
            density
        )
    }
}
