@file:JvmName("XVersionHelper")

package io.vallelin.locs.common.utils

import android.content.Context
import io.vallelin.locs.common.storage.SharedPrefsHelper
import timber.log.Timber as XLog

/**
 * Name of the BuildConfig field holding the version name.
 */
internal const val VERSION_NAME_STRING = "VERSION_NAME"

/**
 * const val of [String] constant `2.5.2-common`.
 */
internal const val sdkVersionCommon = "2.5.2-common"

/**
 * Value for [String] subtype constant `bsc`.
 */
internal const val bsc = "bsc"

/**
 * Value for [String] subtype constant `bcn`.
 */
internal const val bcn = "bcn"

/**
 * Value for [String] subtype constant `ps`.
 */
internal const val ps = "ps"

/**
 * Value for [String] subtype constant `pl`.
 */
internal const val pl = "pl"

/**
 * [Map] containing the following -
 * Key: sdk subtype.
 * Value: com.your.package (package path where reflection is called).
 */
internal val subTypeToClassPath = mapOf(
    bsc to "io.vallelin.locs",
    bcn to "io.vallelin.xbcn",
    pl to "io.vallelin.pl"
)

internal fun buildConfigPath(packageName: String): String =
    "$packageName.BuildConfig"

/**
 * Get the full [String] SDK version name - i.e.
 * BuildConfig.VERSION_NAME + subtype constant.
 *
 * @return String.
 */
internal fun getFullSdkVersion(): String = getSdkVersionNameWithReflection()

/**
 * Get the SDK version name saved in [SharedPrefsHelper.sdkVersionPrefs]
 * assigned to the key `sdkVersionSharedPrefsKey`.
 *
 * @param context Context to fetch the sdk's version name from Shared Prefs.
 * @return String
 */
internal fun getSDKVersionFromSharedPrefs(context: Context): String =
    SharedPrefsHelper.sdkVersionPrefs(context)
        .getString("sdkVersionSharedPrefsKey", sdkVersionCommon) ?: ""

/**
 * Get the SDK version name from [VersionHelper.sdkVersion].
 *
 * @return String.
 */
internal fun getSdkVersion(): String = VersionHelper.sdkVersion()

internal fun getSdkVersionNameWithReflection(
    packagePath: String? = null,
    appendSubtype: Boolean = true,
    subType: String = getVersionSubType()
): String {
    var versionString = sdkVersionCommon

    // Precedence is the explicit path, then the subtype's mapped package, then "io.vallelin.locs".
    // Subtype ps has no entry, so it takes the fallback.
    val processedPackagePath = packagePath
        ?: subTypeToClassPath[subType]
        ?: "io.vallelin.locs"

    try {
        // If reflection throws, versionString keeps sdkVersionCommon and the failure is only
        // logged.
        versionString = ReflectionHelper
            .provideDeclaredFieldValueWithClassPath(
                classPath = processedPackagePath,
                fieldName = VERSION_NAME_STRING
            )
    } catch (throwable: Throwable) {
        XLog.Forest.i(throwable.localizedMessage)
    }

    // With a failed lookup and subtype bsc this gives "2.5.2-common-bsc". With an empty subtype it
    // gives "2.5.2-common-".
    return if (appendSubtype) {
        "${versionString}-$subType"
    } else {
        versionString
    }
}

/**
 * Find the subtype whose BuildConfig class exists in the package path
 * mapped in [subTypeToClassPath].
 *
 * @return String containing the subtype, or empty if none was found.
 */
internal fun getVersionSubType(): String {

    var subType = ""

    // If several BuildConfig classes exist, the last match in map order (bsc, bcn, pl) wins. An
    // empty string is returned when none exist.
    subTypeToClassPath.forEach { mapEntry ->

        if (ReflectionHelper.doesBuildConfigExist(mapEntry.value)) {
            subType = mapEntry.key
        }
    }

    return subType
}

/**
 * Save the current SDK version to [SharedPrefsHelper.sdkVersionPrefs] to compare and fetch
 * with upcoming runs.
 *
 * @param context Context to fetch preferences from.
 * @param commit Boolean to commit sync or apply async.
 */
internal fun saveSDKVersionToSharedPrefs(context: Context, commit: Boolean = false) {

    // This key must match the one read in getSDKVersionFromSharedPrefs.
    val prefsEditor = SharedPrefsHelper.sdkVersionPrefs(context)
        .edit()
        .putString("sdkVersionSharedPrefsKey", getSdkVersion())

    // commit writes synchronously and returns success. apply writes in the background.
    if (commit)
        prefsEditor.commit()
    else
        prefsEditor.apply()
}
