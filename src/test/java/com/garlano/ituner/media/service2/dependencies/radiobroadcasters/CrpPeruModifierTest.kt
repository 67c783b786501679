/*
 * Checks that CrpPeruModifier.modifyStream replaces a ${TRITON_LSID} placeholder in the lsid
 * parameter with "app:" followed by 36 uppercase hex digits and dashes. The other query parameters
 * keep their values and order. Two separate instances must produce the same id.
 */
package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrpPeruModifierTest {

    @Test
    fun theTritonPlaceholderBecomesOneStoredAppIdAndOtherParamsStay() {
        val modifier = CrpPeruModifier(RuntimeEnvironment.getApplication())
        // The backslash escapes Kotlin's string template, so the URL contains the literal text
        // ${TRITON_LSID}.
        val first = Uri.parse(modifier.modifyStream("http://127.0.0.1/live?a=1&lsid=\${TRITON_LSID}&b=x"))
        val second = Uri.parse(CrpPeruModifier(RuntimeEnvironment.getApplication())
            .modifyStream("http://127.0.0.1/other?lsid=\${TRITON_LSID}"))

        assertEquals(listOf("a", "lsid", "b"), first.queryParameterNames.toList())
        assertEquals("1", first.getQueryParameter("a"))
        assertEquals("x", first.getQueryParameter("b"))
        val lsid = first.getQueryParameter("lsid")!!
        assertTrue(lsid, lsid.matches(Regex("app:[0-9A-F-]{36}")))
        // A second, new instance gives the same value, so the id is not created per instance.
        assertEquals(lsid, second.getQueryParameter("lsid"))
    }
}
