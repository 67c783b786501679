/*
 * Reads the allow-list and the platform signature once, at construction. isKnownCaller then
 * answers from a per-package cache, or by looking the caller up in the PackageManager. A lookup
 * first requires the package to exist under the calling uid, then accepts on the first test that
 * passes, in this order: own uid, system uid, platform signature, allow-list entry,
 * MEDIA_CONTENT_CONTROL permission. A signature is the SHA-256 digest of the single signing
 * certificate, written as lowercase hex pairs joined by colons, and the XML keys must take that
 * form to match.
 */
package com.garlano.ituner.media.service2

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.os.Process
import androidx.annotation.XmlRes
import org.xmlpull.v1.XmlPullParser
import timber.log.Timber
import java.security.MessageDigest

/**
 * Decides which packages may browse MediaService2: the app itself, the system, platform-signed
 * packages, holders of MEDIA_CONTENT_CONTROL, and the packages listed in the allow-list XML
 * (`<allowed_callers>` of `<signature name package><key release>sha-256 hex</key></signature>`)
 * whose signing certificate matches a listed key. Answers are cached per package and uid.
 */
class PackageValidator(context: Context, @XmlRes xmlResId: Int) {

    /**
     * Keeps the application context, so the validator holds no reference to the component that
     * created it.
     */
    private val context = context.applicationContext
    private val packageManager: PackageManager = this.context.packageManager
    private val allowedCallers: Map<String, Set<String>> = parseAllowList(context.resources.getXml(xmlResId))
    private val platformSignature: String? = getSignatureSha256("android")
    /**
     * Maps each package name to the uid it was checked for and the answer; there is one entry per
     * package, and it is replaced when another uid asks.
     */
    private val callerChecked = mutableMapOf<String, Pair<Int, Boolean>>()

    fun isKnownCaller(callingPackage: String, callingUid: Int): Boolean {
        // A cached answer counts only for the same uid: if a package was cached for uid 10100 and
        // uid 10200 asks, the check runs again and overwrites the entry.
        callerChecked[callingPackage]?.let { (uid, result) ->
            if (uid == callingUid) return result
        }

        val packageInfo = getPackageInfo(callingPackage)
        // A package that is not installed, or whose uid is not the caller's, is never trusted.
        val isKnown = packageInfo != null && packageInfo.applicationInfo?.uid == callingUid && run {
            val signature = getSignatureSha256(callingPackage)
            when {
                callingUid == Process.myUid() -> true
                callingUid == Process.SYSTEM_UID -> true
                // The null check keeps a package without a single-certificate signature from
                // matching when the platform signature is also null.
                signature != null && signature == platformSignature -> true
                signature != null && allowedCallers[callingPackage]?.contains(signature) == true -> true
                hasPermission(packageInfo, Manifest.permission.MEDIA_CONTENT_CONTROL) -> true
                else -> false
            }
        }
        if (!isKnown) {
            Timber.i("Caller $callingPackage ($callingUid) is not allowed to browse")
        }

        callerChecked[callingPackage] = callingUid to isKnown
        return isKnown
    }

    private fun hasPermission(packageInfo: PackageInfo, permission: String): Boolean {
        val requested = packageInfo.requestedPermissions ?: return false
        val flags = packageInfo.requestedPermissionsFlags ?: return false
        return requested.indices.any {
            requested[it] == permission && flags[it] and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0
        }
    }

    @SuppressLint("PackageManagerGetSignatures")
    @Suppress("DEPRECATION")
    private fun getPackageInfo(packageName: String): PackageInfo? = try {
        packageManager.getPackageInfo(
            packageName,
            PackageManager.GET_SIGNATURES or PackageManager.GET_PERMISSIONS
        )
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * Only a package with exactly one signing certificate gets a signature.
     */
    @Suppress("DEPRECATION")
    private fun getSignatureSha256(packageName: String): String? {
        val signatures = getPackageInfo(packageName)?.signatures ?: return null
        if (signatures.size != 1) return null
        val digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray())
        // Each byte becomes two lowercase hex digits, so the bytes 0xAB and 0x01 give "ab:01".
        return digest.joinToString(":") { String.format("%02x", it) }
    }

    private fun parseAllowList(parser: XmlResourceParser): Map<String, Set<String>> {
        val callers = mutableMapOf<String, MutableSet<String>>()
        var packageName: String? = null
        var event = parser.next()
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.name == "signature") {
                packageName = parser.getAttributeValue(null, "package")
            } else if (event == XmlPullParser.START_TAG && parser.name == "key") {
                // Removes the matches of WhitespacePattern.whitespaceRegex and lowercases the key,
                // so a listed "AB:01" matches the digest "ab:01"; a key outside any signature
                // element is dropped because packageName is null.
                val key = parser.nextText().replace(WhitespacePattern.whitespaceRegex, "").lowercase()
                packageName?.let { callers.getOrPut(it) { mutableSetOf() }.add(key) }
            } else if (event == XmlPullParser.END_TAG && parser.name == "signature") {
                // Resetting at each signature's end keeps a stray key from being filed under that
                // package; repeated blocks for one package merge into one set.
                packageName = null
            }
            event = parser.next()
        }
        return callers
    }
}
