/*
 * Keeps a random per-installation UUID in a private preferences file whose name and entry key are
 * both INSTALL_ID_KEY. Callers read it with currentInstallId, or use
 * currentInstallIdAndGenerateIfNeeded to create and store it on first use.
 */
@file:JvmName("InstallationIdUtils")

package io.vallelin.locs.common.utils

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

const val INSTALL_ID_KEY = "vallelin.installId"

fun currentInstallId(context: Context, sharedPreferences: SharedPreferences = provideInstallationSharedPrefs(context)): String? =
        sharedPreferences.getString(INSTALL_ID_KEY, null)

fun currentInstallIdAndGenerateIfNeeded(context: Context): String {
    val prefs = provideInstallationSharedPrefs(context)
    var installId = currentInstallId(context, prefs)

    installId ?: run {
        installId = UUID.randomUUID().toString()
        // commit writes synchronously, so the new id is already on disk when it is returned.
        prefs.edit().putString(INSTALL_ID_KEY, installId).commit()
    }

    return installId as String
}

fun provideInstallationSharedPrefs(context: Context): SharedPreferences {
    return context.getSharedPreferences(INSTALL_ID_KEY, Context.MODE_PRIVATE)
}
