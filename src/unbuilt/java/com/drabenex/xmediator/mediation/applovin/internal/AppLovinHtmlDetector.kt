/*
 * Watches for AppLovin's fullscreen ad activity and finds the WebView that shows the ad. It reads
 * the ad's HTML and JSON out of private fields by reflection, then classifies the creative by its
 * control button markup. initialize must run first: it sets up the shared state and registers
 * lifecycle callbacks whose resume handler calls injectIntoActivity. injectIntoActivity classifies
 * once directly or hands work to an HtmlPollTask on the main handler, and each result goes to
 * AdLoadStatus.status and the callback. All state lives in this singleton's fields, is shared with
 * HtmlPollTask and is cleared by reset when the fullscreen activity is destroyed.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.applovin.impl.sdk.ad.AppLovinAdImpl
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.lang.reflect.Field

internal object AppLovinHtmlDetector {
    val htmlTag = Category("MAX-HTML")
    val jsonTag = Category("MAX-JSON")
    var application: Application? = null
    var activityCallbacks: Application.ActivityLifecycleCallbacks? = null
    var mainHandler: Handler? = null
    /**
     * Only one poll task is kept at a time; before a new one is posted, the previous one is
     * removed from the main handler.
     */
    var pendingTask: HtmlPollTask? = null
    /**
     * Held weakly, so these refs do not keep the ad's WebView or activity alive. HtmlPollTask
     * fills htmlViewRef once it finds a WebView.
     */
    var htmlViewRef: WeakReference<WebView>? = null
    var activityRef: WeakReference<Activity>? = null
    var isInitialized: Boolean = false
    /**
     * Identity hash of the last fullscreen activity handled. It is used only when
     * FeatureFlags.loadLoggingEnabled is on, to skip a repeated resume of the same activity.
     */
    var cachedIdentityHash: Int? = null
    /**
     * When true, the full HTML is also logged under htmlTag.
     */
    var debugEnabled: Boolean = false

    data class MaxAdInfo(val html: String?, val json: String?)

    // Depth-first search preferring AppLovin's own WebView, else the first WebView found
    fun findWebView(root: View): WebView? {
        if (root is WebView) {
            val cls = root.javaClass.name
            if (cls == "com.applovin.impl.adview.b" || cls.contains("applovin", ignoreCase = true)) {
                return root
            }
            return root
        }
        /**
         * Among children, the first match whose class is AppLovin's returns at once. Otherwise the
         * first WebView found in child order is kept as the fallback. Example: children [plain
         * WebView, AppLovin WebView] yield the second.
         */
        if (root is ViewGroup) {
            var fallback: WebView? = null
            for (i in 0 until root.childCount) {
                val v = root.getChildAt(i)
                val wv = findWebView(root = v)
                if (wv != null) {
                    val clsName = wv.javaClass.name
                    if (clsName == "com.applovin.impl.adview.b" || clsName.contains("applovin", ignoreCase = true)) {
                        return wv
                    } else if (fallback == null) {
                        fallback = wv
                    }
                }
            }
            return fallback
        }
        /**
         * Neither a WebView nor a ViewGroup, so there is nothing to search.
         */
        return null
    }

    /**
     * Any reflection failure yields (null, null), as does a WebView whose class is not AppLovin's.
     * html can be null while json is set when no markup is found.
     */
    fun extractAdInfo(webView: WebView): MaxAdInfo {
        return runCatching {
            val wvClassName = webView.javaClass.name
            if (wvClassName != "com.applovin.impl.adview.b" && !wvClassName.contains("applovin", ignoreCase = true)) {
                return@runCatching MaxAdInfo(null, null)
            }
            // The ad object is held in field "e" of the WebView class hierarchy
            var f: Field? = null
            // Walks up the superclasses because getDeclaredField only sees fields declared on that
            // exact class.
            var cls: Class<*>? = webView.javaClass
            while (cls != null) {
                try {
                    f = cls.getDeclaredField("e")
                    break
                } catch (e: NoSuchFieldException) {
                    cls = cls.superclass
                }
            }
            // A missing field or a null value ends with no info.
            val controller = f?.apply { isAccessible = true }?.get(webView) ?: return@runCatching MaxAdInfo(null, null)
            // The raw ad response is read only when verbose logging is on and the ad is an
            // AppLovinAdImpl.
            val json = if (FeatureFlags.verboseEnabled) (controller as? AppLovinAdImpl)?.originalFullResponse?.toString() else null
            // The HTML is normally held in field "n" of the ad class hierarchy
            var htmlField: Field? = null
            var ccls: Class<*>? = controller.javaClass
            while (ccls != null) {
                try {
                    htmlField = ccls.getDeclaredField("n")
                    break
                } catch (e: NoSuchFieldException) {
                    ccls = ccls.superclass
                }
            }
            val html = htmlField?.run {
                isAccessible = true
                get(controller) as? String
            }
            if (!html.isNullOrEmpty()) return@runCatching MaxAdInfo(html, json)
            // Otherwise take the first String field that looks like markup
            for (candidate in controller.javaClass.declaredFields) {
                if (candidate.type == String::class.java) {
                    candidate.isAccessible = true
                    val s = candidate.get(controller) as? String
                    if (s != null) {
                        val low = s.lowercase()
                        if (low.contains("<html") || low.contains("<body") || low.contains("<a ") || low.contains("<button")) {
                            return@runCatching MaxAdInfo(s, json)
                        }
                    }
                }
            }
            // No markup was found, but json is still returned for logging.
            MaxAdInfo(null, json)
        }.getOrElse { MaxAdInfo(null, null) }
    }

    /**
     * Works on a lowercased copy, so all patterns are lowercase. Only the 2500 characters from the
     * first "controlbutton" key are inspected; without that key the result stays UNKNOWN.
     */
    fun classifyHtml(html: String, logTag: Category, placementId: String): CreativeType {
        val lower = html.lowercase()
        // Clamps the end to the string length, so a block near the end of the HTML does not throw.
        fun substringBetweenIndex(start: Int, span: Int): String = lower.substring(start, minOf(start + span, lower.length))
        val idx0 = lower.indexOf("\"controlbutton\"")
        var classifiedType: CreativeType = CreativeType.UNKNOWN
        var twoArrows = false
        var textIsNext = false
        var textIsGooglePlay = false
        var actionsHasRedirect = false
        if (idx0 >= 0) {
            val btnBlock = substringBetweenIndex(idx0, 2500)
            twoArrows = btnBlock.contains("\"style\":\"twoarrows\"")
            // The text key must appear within 200 characters after textdefinition, and whitespace
            // around the value is allowed.
            textIsNext = Regex("\"textdefinition\"[\\s\\S]{0,200}?\"text\"\\s*:\\s*\"\\s*next\\s*\"", RegexOption.DOT_MATCHES_ALL).containsMatchIn(btnBlock)
            textIsGooglePlay = Regex("\"textdefinition\"[\\s\\S]{0,200}?\"text\"\\s*:\\s*\"\\s*google play\\s*\"", RegexOption.DOT_MATCHES_ALL).containsMatchIn(btnBlock)
            // Collects every actions array in the block, joins their contents and looks for
            // redirect anywhere in them. The lazy match ends each array at its first closing
            // bracket.
            actionsHasRedirect = Regex("\"actions\"\\s*:\\s*\\[(.*?)\\]", RegexOption.DOT_MATCHES_ALL)
                .findAll(btnBlock)
                .joinToString(",") { it.groupValues[1].lowercase() }
                .contains("redirect")
            // NEXT needs twoarrows plus a next label and no redirect action. CTA needs twoarrows
            // plus a google play label and a redirect. Example: style twoarrows, text "Next" and
            // actions ["close"] give NEXT. The two cases cannot both hold, because their redirect
            // conditions are opposite.
            if (twoArrows && textIsNext && !actionsHasRedirect) classifiedType = CreativeType.NEXT
            if (twoArrows && textIsGooglePlay && actionsHasRedirect) classifiedType = CreativeType.CTA
        }
        XMediatorLogger.debug(logTag) {
            "$placementId - classifyHtml signals: twoArrows=$twoArrows, textIsNext=$textIsNext, textIsGooglePlay=$textIsGooglePlay, actionsHasRedirect=$actionsHasRedirect"
        }
        return classifiedType
    }

    /**
     * Clears all shared state, so any HtmlPollTask run afterwards returns early at its
     * isInitialized check.
     */
    fun reset() {
        isInitialized = false
        pendingTask?.let { mainHandler?.removeCallbacks(it) }
        pendingTask = null
        mainHandler = null
        htmlViewRef = null
        activityRef = null
        cachedIdentityHash = null
        activityCallbacks?.let {
            // Unregistering is wrapped so that a failure there still lets the remaining fields be
            // cleared.
            runCatching { application?.unregisterActivityLifecycleCallbacks(it) }
        }
        activityCallbacks = null
        application = null
    }

    fun injectIntoActivity(
        activity: Activity,
        logTag: Category,
        placementId: String,
        callback: (CreativeType) -> Unit
    ) {
        // Does nothing before initialize or after reset.
        if (!isInitialized) {
            XMediatorLogger.debug(logTag) { "$placementId - injectIntoActivity: !active" }
            return
        }
        val root = activity.window?.decorView
        if (root == null) {
            XMediatorLogger.debug(logTag) { "$placementId - injectIntoActivity: root == null" }
            return
        }
        // When no WebView exists yet, a poll task with no WebView is posted. On each run it
        // searches the activity in activityRef instead.
        val webView = findWebView(root)
        if (webView == null) {
            XMediatorLogger.debug(logTag) { "$placementId - WebView not found yet; will retry" }
            pendingTask?.let { mainHandler?.removeCallbacks(it) }
            val task = HtmlPollTask(null, logTag, placementId, callback)
            pendingTask = task
            mainHandler?.post(task)
        } else {
            // A failure while classifying or inside the callback reports ERROR to both
            // AdLoadStatus and the callback. When no HTML is found, nothing is reported here.
            runCatching {
                val ad = extractAdInfo(webView)
                ad.json?.let { XMediatorLogger.debug(jsonTag) { it } }
                val h = ad.html
                if (!h.isNullOrEmpty()) {
                    val type = classifyHtml(h, logTag, placementId)
                    XMediatorLogger.debug(logTag) { "$placementId - Fallback HTML length=${h.length} classified=$type" }
                    if (debugEnabled) XMediatorLogger.debug(htmlTag) { h }
                    AdLoadStatus.status = type
                    callback(type)
                }
            }.onFailure {
                XMediatorLogger.error(logTag) { "$placementId - Failed to inject: ${it.message}" }
                AdLoadStatus.status = CreativeType.ERROR
                callback(CreativeType.ERROR)
            }
            // Polling after a direct result continues only when revenueListenerEnabled is on. The
            // new task reports each known type that differs from its own last one, so the type
            // just reported may be reported again.
            if (FeatureFlags.revenueListenerEnabled) {
                pendingTask?.let { mainHandler?.removeCallbacks(it) }
                val task = HtmlPollTask(webView, logTag, placementId, callback)
                pendingTask = task
                mainHandler?.post(task)
            }
        }
    }

    fun initialize(
        application: Application,
        logTag: Category,
        placementId: String,
        isDebug: Boolean,
        callback: (CreativeType) -> Unit
    ) {
        // Only the first call takes effect until reset; later calls keep the first logTag,
        // placementId and callback.
        if (isInitialized) return
        isInitialized = true
        this.application = application
        // The handler is on the main looper, so every poll task runs on the main thread where the
        // views live.
        mainHandler = Handler(Looper.getMainLooper())
        debugEnabled = isDebug
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Only AppLovin's fullscreen activity class triggers detection.
                if (activity.javaClass.name != "com.applovin.adview.AppLovinFullscreenActivity") return
                if (FeatureFlags.loadLoggingEnabled) {
                    val hash = System.identityHashCode(activity)
                    // With load logging on, a second resume of the same activity instance is
                    // skipped.
                    if (cachedIdentityHash == hash) {
                        XMediatorLogger.debug(logTag) { "$placementId - AppLovinFullscreenActivity already injected, skipping" }
                        return
                    }
                    cachedIdentityHash = hash
                }
                // activityRef is set before injecting so that a poll task can later search this
                // activity's views.
                activityRef = WeakReference(activity)
                XMediatorLogger.debug(logTag) { "$placementId - AppLovinFullscreenActivity resumed, trying to inject" }
                injectIntoActivity(activity, logTag, placementId, callback)
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (activity.javaClass.name == "com.applovin.adview.AppLovinFullscreenActivity") {
                    XMediatorLogger.debug(logTag) { "$placementId - AppLovinFullscreenActivity destroyed, stopping detector" }
                    // Destroying the fullscreen activity stops polling and unregisters these
                    // callbacks, so initialize must run again before detection can resume.
                    reset()
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        }.also {
            application.registerActivityLifecycleCallbacks(it)
            activityCallbacks = it
        }
    }
}
