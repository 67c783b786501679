/*
 * Fills the bundled MRAID bridge template with SDK, screen, app and advertising values and keeps
 * the last result in a process-wide cache. Each build call reads screen and app info, forms a
 * RenderKey from the rendered inputs and returns the cached script when that key equals the stored
 * one. Otherwise it renders the template and replaces the cache. The default template comes from
 * MraidJavaScriptAsset.load, which can throw IOException.
 */
package io.cloudx.sdk.internal.renderer.mraid

import android.content.Context
import io.cloudx.sdk.CloudXLogLevel
import io.cloudx.sdk.internal.LogcatHandler
import io.cloudx.sdk.internal.appinfo.AppInfoProvider
import io.cloudx.sdk.internal.renderer.renderJsTemplate
import io.cloudx.sdk.internal.renderer.toJavaScriptPlaceholderValue
import io.cloudx.sdk.internal.screen.ScreenInfoProvider

/**
 * Builds the MRAID environment script from the bundled bridge template.
 */
class MraidJavaScriptBuilder(
    private val context: Context,
    private val screenInfoProvider: ScreenInfoProvider = ScreenInfoProvider.instance(context),
    private val appInfoProvider: AppInfoProvider = AppInfoProvider.instance(context),
) {
    /**
     * Renders the bundled MRAID JavaScript bridge with runtime SDK, screen, and app values.
     */
    fun build(
        placementType: MraidPlacementType,
        supportsInlineVideo: Boolean,
        advertisingId: String,
        lat: Boolean,
        template: String = MraidJavaScriptAsset.load(context),
        rendererDebug: Boolean = LogcatHandler.minLevel != CloudXLogLevel.NONE,
    ): String {
        // Screen size is read on every call, so a rotation or resize changes the key and forces a
        // fresh render.
        val screenInfo = screenInfoProvider.getScreenInfo()
        val appIdString = appInfoProvider.effectivePackageName()

        // Re-render the script whenever any of the rendered inputs changes.
        val key = RenderKey(
            placementType = placementType,
            supportsInlineVideo = supportsInlineVideo,
            screenWidthDp = screenInfo.widthDp,
            screenHeightDp = screenInfo.heightDp,
            advertisingId = advertisingId,
            lat = lat,
            rendererDebug = rendererDebug,
            appId = appIdString,
        )
        // Only one entry is kept, so alternating between two placement types renders again on
        // every call.
        cachedRender?.takeIf { it.first == key }?.let { return it.second }

        // MAX_WIDTH and MAX_HEIGHT reuse the screen size. Strings go through
        // toJavaScriptPlaceholderValue, while booleans and ints are inserted via toString, so
        // lat=true becomes true.
        return template.renderJsTemplate(
            mapOf(
                "SDK_VERSION" to "4.6.0".toJavaScriptPlaceholderValue(),
                "BRIDGE_NAME" to "CloudXMRAIDBridge",
                "IFA" to advertisingId.toJavaScriptPlaceholderValue(),
                "LIMIT_AD_TRACKING" to lat.toString(),
                "PLACEMENT_TYPE" to placementType.value.toJavaScriptPlaceholderValue(),
                "SCREEN_WIDTH" to screenInfo.widthDp.toString(),
                "SCREEN_HEIGHT" to screenInfo.heightDp.toString(),
                "MAX_WIDTH" to screenInfo.widthDp.toString(),
                "MAX_HEIGHT" to screenInfo.heightDp.toString(),
                "SUPPORTS_INLINE_VIDEO" to supportsInlineVideo.toString(),
                "RENDERER_DEBUG" to rendererDebug.toString(),
                "APP_ID" to appIdString.toJavaScriptPlaceholderValue(),
            ),
        ).also { cachedRender = key to it }
    }

    /**
     * Shared by every builder instance. Two threads that miss at once both render, and the last
     * write wins.
     */
    companion object {
        // Process-wide cache of the last rendered script and the inputs it was rendered from.
        @Volatile
        private var cachedRender: Pair<RenderKey, String>? = null
    }

    /**
     * Data-class equality over all eight fields decides a cache hit.
     */
    private data class RenderKey(
        val placementType: MraidPlacementType,
        val supportsInlineVideo: Boolean,
        val screenWidthDp: Int,
        val screenHeightDp: Int,
        val advertisingId: String,
        val lat: Boolean,
        val rendererDebug: Boolean,
        val appId: String?,
    )
}
