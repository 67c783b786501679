/*
 * Collects stateless device and runtime checks used around ads. dpToPx scales by the physical
 * horizontal dpi over 160, so 10 dp at 320 xdpi gives 20 px. isFullScreenAdActivity matches an
 * Activity against full-screen activity classes from many ad SDKs. getAndroidMajorVersion2 parses
 * the OS release string, falls back to an API-level table, and in debuggable builds warns about
 * levels past that table's newest one.
 */
package com.garlano.coreprovider.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.DisplayMetrics
import android.widget.Toast
import com.amazon.aps.ads.activity.ApsInterstitialActivity
import com.amazon.device.ads.DTBInterstitialActivity
import com.applovin.adview.AppLovinFullscreenActivity
import com.bytedance.sdk.openadsdk.activity.single.TTFullScreenVideoActivity
import com.facebook.ads.AudienceNetworkActivity
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity
import com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore
import com.inmobi.ads.rendering.InMobiAdActivity
import com.mbridge.msdk.activity.MBCommonActivity
import com.pubmatic.sdk.webrendering.mraid.POBVideoPlayerActivity
import com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity
import com.tappx.sdk.android.InterstitialAdActivity
import com.tappx.sdk.android.VideoAdActivity
import com.unity3d.ads.adplayer.FullScreenWebViewDisplay
import com.vungle.ads.internal.ui.VungleActivity
import kotlin.math.roundToInt
import net.pubnative.lite.sdk.interstitial.activity.MraidInterstitialActivity
import net.pubnative.lite.sdk.interstitial.activity.VastInterstitialActivity
import timber.log.Timber

object AdEnvironmentUtils {
    /**
     * Converts the given integer from Density-independent Pixel (DP) to pixel (PX).
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * (context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).roundToInt()

    /**
     * Returns the AdActivity class.
     * @return the AdActivity class.
     */
    @JvmStatic
    fun getAdActivityClass(): Class<*> {
        // Resolves through the top-level adActivityClass getter, which gives the Google Mobile Ads
        // AdActivity class.
        return adActivityClass
    }

    @JvmStatic
    fun isFullScreenAdActivity(activity: Activity): Boolean {
        // These are instance checks, so subclasses match too, and evaluation stops at the first
        // true.
        return activity.isAdActivity() ||
                activity is AudienceNetworkActivity ||
                activity is InMobiAdActivity ||
                activity is FullScreenWebViewDisplay ||
                activity is AppLovinFullscreenActivity ||
                activity is TTFullScreenVideoActivity ||
                activity is InneractiveFullscreenAdActivity ||
                activity is InneractiveRichMediaVideoPlayerActivityCore ||
                activity is POBFullScreenActivity ||
                activity is POBVideoPlayerActivity ||
                activity is MBCommonActivity ||
                activity is VungleActivity ||
                activity is com.tappx.sdk.android.AdActivity ||
                activity is InterstitialAdActivity ||
                activity is VideoAdActivity ||
                activity is MraidInterstitialActivity ||
                activity is VastInterstitialActivity ||
                activity is ApsInterstitialActivity ||
                activity is DTBInterstitialActivity
    }

    /**
     * This method tries to return the marketing version of the device's OS.
     *
     * @param context application context used to show debug mode warnings
     */
    fun getAndroidMajorVersion2(context: Context): Int {
        // The warning runs only in debuggable builds. The API 31 check comes first because
        // ApplicationInfo.compileSdkVersion exists only from S onward. It fires when either the
        // app's compile level or the device level is past BAKLAVA, the newest level in the table
        // below.
        if (context.isDebuggable()) {
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                (
                    context.applicationInfo.compileSdkVersion > Build.VERSION_CODES.BAKLAVA ||
                        Build.VERSION.SDK_INT > Build.VERSION_CODES.BAKLAVA
                    )
            ) {
                Timber.w("Please update your getAndroidMajorVersion() method (new API level detected)")
                // Toast.makeText needs a thread with a Looper, so when this branch runs, the
                // method must be called from such a thread. The toast shows on every call.
                Toast.makeText(context, "Please update your getAndroidMajorVersion() method (new API level detected)", Toast.LENGTH_SHORT).show()
            }
        }

        // Keeps the number before the first dot, so "12.1" gives 12 and "14" gives 14. An empty or
        // non-numeric release falls through to the API-level table.
        return Build.VERSION.RELEASE
            ?.takeIf { it.isNotEmpty() }
            ?.split(".")
            ?.firstOrNull()
            ?.toIntOrNull()
            ?: when (Build.VERSION.SDK_INT) {
                Build.VERSION_CODES.BAKLAVA -> 16
                Build.VERSION_CODES.VANILLA_ICE_CREAM -> 15
                Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> 14
                Build.VERSION_CODES.TIRAMISU -> 13
                // S and S_V2 (API 31 and 32) both report 12.
                Build.VERSION_CODES.S, Build.VERSION_CODES.S_V2 -> 12
                Build.VERSION_CODES.R -> 11
                Build.VERSION_CODES.Q -> 10
                else -> Build.VERSION.SDK_INT.takeIf { it < Build.VERSION_CODES.Q }?.let { it - 16 } ?: Build.VERSION.SDK_INT
            }
    }

    fun hasInternetCapability(context: Context): Boolean {
        // Reading the active network requires the ACCESS_NETWORK_STATE permission.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no default network, for example with all radios off, this returns false.
        val network = connectivityManager.activeNetwork ?: return false
        // This is null if the network was lost between the two calls.
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // INTERNET means the network is set up to reach the internet, not that access was
        // validated.
        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
