/*
 * Answers device queries: whether a SIM and a cellular network are ready, whether the app is
 * debug-signed, and a snapshot of device and network details. The telephony manager and the debug
 * check are each resolved lazily, once per provider, and then reused. get builds a fresh
 * DeviceInfoSnapshot on each call. That snapshot reads every value from DeviceDataProvider,
 * OSVersionUtils and NetworkInfoProvider when it is constructed.
 */
package com.zalrobex.weplansdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale

internal class DeviceInfoProvider(private val appContext: Context) : DeviceInfoRepository {

    /**
     * The signature check runs once on first use, and its answer is cached for the life of this
     * provider.
     */
    private val debugSigned: Boolean by lazy {
        checkDebugSignature(appContext)
    }

    private val notoriousTelephonyManager: TelephonyManager by lazy {
        appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }

    private fun isDebugSigned(): Boolean = debugSigned

    private fun getTelephonyManager(): TelephonyManager = notoriousTelephonyManager

    override fun isSimReady(): Boolean = getTelephonyManager().hasActiveSim()

    override fun isCellularReady(): Boolean = getTelephonyManager().hasCellularNetwork()

    override fun isDebugBuild(): Boolean = isDebugSigned()

    override fun get(): DeviceInfo2 = DeviceInfoSnapshot(appContext)

    /**
     * Values are read eagerly in declaration order and never refreshed; hardware is read too but
     * is not exposed through DeviceInfo2.
     */
    class DeviceInfoSnapshot(context: Context) : DeviceInfo2 {
        override val deviceId: String = DeviceDataProvider.getDeviceId(context)
        override val brand: String = DeviceDataProvider.getBrand()
        override val model: String = DeviceDataProvider.getModel()
        override val serialNumber: String = DeviceDataProvider.getSerialNumber()
        override val imei: String = DeviceDataProvider.getImei(context)
        override val androidVersion: String = OSVersionUtils.getAndroidVersion()
        override val manufacturer: String = DeviceDataProvider.getManufacturer()
        override val product: String = DeviceDataProvider.getProduct()
        override val buildId: String = DeviceDataProvider.getBuildId()
        private val hardware: String = DeviceDataProvider.getHardware()
        override val networkType: String = NetworkInfoProvider.getNetworkType(context).toString()
        override val operatorName: String = NetworkInfoProvider.getOperatorName(context)
        override val carrierName: String = NetworkInfoProvider.getCarrierName(context)
    }

    // A debug build is recognised by "debug" in the signing certificate's issuer
    @SuppressLint("PackageManagerGetSignatures")
    private fun checkDebugSignature(context: Context): Boolean {
        // Any exception, such as a missing package, gives false, and so does a package with no
        // signatures; only the first signature is examined.
        return try {
            context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNATURES)
                .signatures?.firstOrNull()?.let {
                    val inputStream: InputStream = ByteArrayInputStream(it.toByteArray())
                    try {
                        val certFactory = CertificateFactory.getInstance("X509")
                        val x509Cert = certFactory.generateCertificate(inputStream) as X509Certificate
                        // Lowercasing makes the match case-insensitive. For example, the issuer
                        // "CN=Android Debug,O=Android,C=US" becomes "cn=android
                        // debug,o=android,c=us" and yields true.
                        x509Cert.issuerDN.name.toLowerCase(Locale.getDefault()).contains("debug")
                    } catch (e: CertificateException) {
                        // A signature that does not parse as an X.509 certificate counts as not
                        // debug-signed.
                        false
                    }
                } ?: false
        } catch (e: Exception) {
            false
        }
    }
}
