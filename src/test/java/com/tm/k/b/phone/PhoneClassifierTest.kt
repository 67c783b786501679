package com.tm.k.b.phone

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The call-log number classification, now on libphonenumber's public API. */
@RunWith(RobolectricTestRunner::class)
class PhoneClassifierTest {

    @Test
    fun classifiesLineTypeDestinationCodeAndWhetherTheNumberIsNational() {
        val berlin = PhoneClassifier.classifyNumber("+493012345678", "DE")
        assertEquals(PhoneClassifier.PhoneType.FIXED_LINE, berlin.lineType)
        assertEquals(PhoneClassifier.NumberFormat2.NATIONAL, berlin.formatType)
        assertEquals("+49-30", berlin.formattedNumber)

        val mobile = PhoneClassifier.classifyNumber("004915123456789", "DE")
        assertEquals(PhoneClassifier.PhoneType.MOBILE, mobile.lineType)
        assertEquals("+49-1512", mobile.formattedNumber)

        val paris = PhoneClassifier.classifyNumber("+33123456789", "DE")
        assertEquals(PhoneClassifier.PhoneType.FIXED_LINE, paris.lineType)
        assertEquals(PhoneClassifier.NumberFormat2.INTERNATIONAL, paris.formatType)
        assertEquals("+33-1", paris.formattedNumber)

        val unknown = PhoneClassifier.classifyNumber("12", "DE")
        assertEquals(PhoneClassifier.PhoneType.UNKNOWN, unknown.lineType)
        assertEquals("", unknown.formattedNumber)
    }
}
