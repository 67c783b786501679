/*
 * Static accessors that forward consent strings and per-vendor consent checks to one
 * ConsentDecorator taken from ServiceLocator when the object initializes; @JvmStatic lets Java
 * call them on the class.
 */
package com.weldedor.android.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.ConsentDecorator
import com.weldedor.android.xmediator.core.internal.ServiceLocator

object ConsentUtils {

    @JvmField
    internal val consentDecorator: ConsentDecorator = ServiceLocator.sdkInfoProvider.value

    /**
     * Getters have no backing field and re-query on every read; string values go through delegate,
     * while gdprApplies and the vendor checks call the decorator itself.
     */
    val acString: String? @JvmStatic get() = consentDecorator.delegate.acString()
    val gdprApplies: Int @JvmStatic get() = consentDecorator.gdprApplies()
    val tcString: String? @JvmStatic get() = consentDecorator.delegate.tcString()
    val usPrivacyString: String? @JvmStatic get() = consentDecorator.delegate.usPrivacyString()

    @JvmStatic
    fun hasAcConsent(vendorId: Int): Boolean? = consentDecorator.hasAcConsent(vendorId)
    @JvmStatic
    fun hasTcConsent(vendorId: Int): Boolean? = consentDecorator.hasTcConsent(vendorId)
}
