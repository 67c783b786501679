package io.cloudx.sdk.internal.renderer

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.VisibleForTesting
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import java.net.URISyntaxException

/**
 * Implementation of [ExternalLinkHandler] that opens external URLs with the given `Context`:
 *  - `intent:` URIs are started as their intent; if no app handles it, the
 *    `browser_fallback_url` is opened in Custom Tabs.
 *  - `market:` URIs are started as a VIEW Activity.
 *  - Anything else is opened in Custom Tabs.
 */
internal class ExternalLinkHandlerImpl(
  private val context: Context,
) : ExternalLinkHandler {

  private companion object {

    private const val INTENT_SCHEME = "intent"
    private const val MARKET_SCHEME = "market"
  }

  /**
   * Launch failures come back as a failed Result rather than being thrown.
   */
  override fun invoke(uri: String): Result<Unit> {
    val parsed = uri.toUri()
    return when (launchModeForScheme(parsed.scheme)) {
      // The raw string is passed because Intent.parseUri needs the full intent URI text.
      ExternalLaunchMode.IntentScheme -> tryStartIntentUri(uri)
      ExternalLaunchMode.Activity -> tryStartActivity(parsed)
      ExternalLaunchMode.CustomTabs -> tryStartCustomTabs(parsed)
    }
  }

  /**
   * Maps a URI scheme (case-insensitive) to the way the link is launched.
   */
  @VisibleForTesting
  internal fun launchModeForScheme(scheme: String?): ExternalLaunchMode =
    when (val s = scheme?.lowercase()) {
      // The scheme is lowercased first, so INTENT or Market also match; a null scheme goes to
      // Custom Tabs.
      INTENT_SCHEME -> ExternalLaunchMode.IntentScheme
      MARKET_SCHEME -> ExternalLaunchMode.Activity
      else -> ExternalLaunchMode.CustomTabs
    }

  /**
   * Any exception, such as ActivityNotFoundException when no app handles market:, becomes a failed
   * Result.
   */
  private fun tryStartActivity(uri: Uri) = runCatching {
    Intent(Intent.ACTION_VIEW, uri).apply {
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // for application context
    }.let {
      context.startActivity(it)
    }
  }

  private fun tryStartCustomTabs(uri: Uri) = runCatching {
    androidx.browser.customtabs.CustomTabsIntent.Builder()
      .setUrlBarHidingEnabled(true)
      .build()
      .apply {
        // NEW_TASK is required because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      .launchUrl(context, uri)
  }

  private fun tryStartIntentUri(uri: String): Result<Unit> {
    val intent = try {
      Intent.parseUri(uri, Intent.URI_INTENT_SCHEME).apply {
        // Clearing component and selector stops the URI from naming an explicit target, so it
        // resolves only by its action and data.
        component = null
        selector = null
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
    } catch (e: URISyntaxException) {
      // A malformed intent URI fails at once, without trying the fallback URL.
      return Result.failure(e)
    }

    // Try the main intent. If no app can handle it, fall back.
    return runCatching { context.startActivity(intent) }
      .recoverCatching { throwable ->
        if (throwable !is ActivityNotFoundException) throw throwable
        // Open the fallback URL in Custom Tabs.
        val fallback = intent.getStringExtra("browser_fallback_url") ?: throw throwable
        // An exception thrown while opening the fallback also ends up as the failed Result.
        CustomTabsIntent.Builder()
          .setUrlBarHidingEnabled(true)
          .build()
          .apply {
            this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          }
          .launchUrl(context, fallback.toUri())
      }
  }
}
