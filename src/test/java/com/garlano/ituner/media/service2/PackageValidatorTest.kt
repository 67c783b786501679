/*
 * Checks that PackageValidator, built from the allowed media browser callers XML, accepts the
 * app's own package under its own process uid and accepts an installed package that holds
 * MEDIA_CONTENT_CONTROL. It rejects an installed package without that permission, a package
 * queried under a uid it was not installed with, and a package that is not installed. Each test
 * calls install before it builds the validator.
 */
package com.garlano.ituner.media.service2

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Process
import com.garlano.itunerlib.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PackageValidatorTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Registers a package with Robolectric's package manager under the given uid, with a fixed
     * three-byte signature. When a permission is passed, the package lists it as requested and
     * flags it as granted.
     */
    private fun install(name: String, uid: Int, permission: String? = null) {
        // PackageInfo.signatures is deprecated on newer API levels, so the warning is suppressed
        // for this block.
        @Suppress("DEPRECATION")
        val info = PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().also { it.packageName = name; it.uid = uid }
            signatures = arrayOf(Signature(byteArrayOf(1, 2, 3)))
            if (permission != null) {
                requestedPermissions = arrayOf(permission)
                requestedPermissionsFlags = intArrayOf(PackageInfo.REQUESTED_PERMISSION_GRANTED)
            }
        }
        shadowOf(app.packageManager).installPackage(info)
    }

    @Test
    fun appItselfAndMediaControllersMayBrowseOthersNot() {
        install("com.example.car", 20001, Manifest.permission.MEDIA_CONTENT_CONTROL)
        install("com.example.other", 20002)
        val validator = PackageValidator(app, R.xml.allowed_media_browser_callers)

        // The app's own package needs no install call and passes with the test process uid.
        assertTrue(validator.isKnownCaller(app.packageName, Process.myUid()))
        assertTrue(validator.isKnownCaller("com.example.car", 20001))
        // This package is installed under the uid being checked but holds no permission, so it is
        // rejected.
        assertFalse(validator.isKnownCaller("com.example.other", 20002))
    }

    @Test
    fun callerMustBeInstalledUnderItsOwnUid() {
        install("com.example.car", 20001, Manifest.permission.MEDIA_CONTENT_CONTROL)
        val validator = PackageValidator(app, R.xml.allowed_media_browser_callers)

        // The package exists under uid 20001, so asking about it with 20009 must fail, just as a
        // package that was never installed does.
        assertFalse(validator.isKnownCaller("com.example.car", 20009))
        assertFalse(validator.isKnownCaller("com.example.absent", 20003))
    }
}
