/*
 * Holds the texts, privacy link, theme and context that a consent dialog is built from. The
 * secondary constructor takes string resource ids and resolves each one through the context, so
 * callers can pass ids instead of ready text.
 */
package io.vallelin.locs.utils

import android.content.Context
import io.vallelin.locs.R
import io.vallelin.locs.annotations.Sources

@Sources
data class ConsentDialogConfig @JvmOverloads constructor(
    val context: Context,
    val title: CharSequence,
    val body: CharSequence,
    val acceptText: CharSequence,
    val declineText: CharSequence,
    val privacyText: CharSequence,
    val privacyUrl: CharSequence,
    val themeRes: Int = getDefaultDialogTheme()
) {
    @JvmOverloads
    constructor(context: Context,
                appName: CharSequence,
                privacyUrl: Int,
                privacyText: Int = R.string.consent_privacy_policy,
                titleRes: Int = R.string.consent_title,
                bodyRes: Int? = null,
                acceptTextRes: Int = R.string.consent_accept,
                declineTextRes: Int = R.string.consent_decline,
                themeRes: Int = getDefaultDialogTheme()) : this(
        context,
        context.getString(titleRes),
        bodyRes?.run(context::getString) ?: context.getString(R.string.consent_body, appName, appName),
        context.getString(acceptTextRes),
        context.getString(declineTextRes),
        context.getString(privacyText),
        context.getString(privacyUrl),
        themeRes
    )
}
