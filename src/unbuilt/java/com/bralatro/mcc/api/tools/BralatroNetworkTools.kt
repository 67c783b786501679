package com.bralatro.mcc.api.tools

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.core.content.ContextCompat
import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.DataCollectorStrings

object BralatroNetworkTools {

    /**
     * Checks whether the phone has a mobile data connection active.
     * @param context (application context)
     * @return true if MD connection available
     */
    @JvmStatic
    fun isMobileDataConnected(context: Context) : Boolean {
        var isConnected = false
        try {
            // Without ACCESS_NETWORK_STATE the result is false rather than an exception. Any
            // exception inside is also swallowed and yields false.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_NETWORK_STATE
                ) == PackageManager.PERMISSION_GRANTED) {
                val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // From API 28, only the active network counts. It must be cellular, have internet,
                // be validated, not be suspended, and be in the foreground, or the result is
                // false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val cap = cm.getNetworkCapabilities(cm.activeNetwork)
                    // A null cap (no active network) makes the first term false. The && then
                    // short-circuits, so the later cap calls never see null.
                    isConnected =
                        cap?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true &&
                        cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                        cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED) &&
                        cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)
                } else {
                    // On older releases, getNetworkInfo(TYPE_MOBILE) reports the mobile network
                    // even when it is not the active one. If that call throws, the check falls
                    // back to the active network's capabilities, using a looser test with no
                    // suspended or foreground check.
                    try {
                        val info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                        isConnected = info?.isConnected == true
                    } catch (e: Exception) {
                        //cater for devices that cannot access the deprecated getNetworkInfo
                        val cap = cm.getNetworkCapabilities(cm.activeNetwork)
                        isConnected =
                                cap?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true &&
                                cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    }
                }
            }
        } catch (ignore: Exception) {}
        return isConnected
    }

    /**
     * Checks whether the phone has a WiFi data connection active.
     * @param context (application context)
     * @return true if WiFi connection available
     */
    @JvmStatic
    fun isWifiConnected(context: Context) : Boolean {
        var isConnected = false

        try {
            // Wi-Fi detection needs both ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE. If either is
            // missing, the result is false.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_NETWORK_STATE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {

                val cm =
                    context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val cap = cm.getNetworkCapabilities(cm.activeNetwork)
                    isConnected =
                        cap?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true &&
                                cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                                cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED) &&
                                cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)
                } else {
                    // Same fallback as the mobile check: if getNetworkInfo throws, the active
                    // network's Wi-Fi transport, internet and validated flags are used instead.
                    try {
                        val info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                        isConnected = info?.isConnected == true
                    } catch (e: Exception) {
                        val cap = cm.getNetworkCapabilities(cm.activeNetwork)
                        isConnected =
                                cap?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true &&
                                        cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                        cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    }
                }
            }
        } catch (ignore: Exception) {}
        return isConnected
    }

    /**
     * Checks whether a SIM card is present.
     * @param context (application context)
     * @param simIdentifier SIM slot ID.
     * @return true if SIM card available
     */
    @JvmStatic
    fun isSimPresent(context: Context, simIdentifier: SimIdentifier) : Boolean {
        var isSimPresent = true
        try {
            SimCard.forSimIdentifier(context,simIdentifier)?.getSimState()
        } catch (e : Exception) {
        }
        return isSimPresent
    }

    /**
     * Returns the active mobile data connection type for this phone.
     * @param context (application context)
     * @param simIdentifier SIM slot ID.
     * @return an integer network type, 0 if no context is given
     */
    @JvmStatic
    fun getMobileDataConnectionType(context: Context?, simIdentifier: SimIdentifier) : Int {
        // A null context returns 0 instead of throwing.
        if (context == null) return 0;
        // The SimCard comes from forContext, while simIdentifier only selects which
        // NetworkStateRepository instance answers.
        return getNetworkType(
            context,
            SimCard.forContext(context),
            simIdentifier
        )
    }

    /**
     * Returns the Java Telephony API value for the current network type.
     * @param context (application context)
     * @param simIdentifier SIM slot ID.
     * @return integer value for Java Telephony network type
     */
    @JvmStatic
    fun getNetworkType(context: Context, tm: SimCard?, simIdentifier: SimIdentifier) : Int {
        return NetworkStateRepository.getInstance(context,simIdentifier).getNetworkTypeProvider().getNetworkType(
            context,
            tm
        )
    }

    /**
     * Returns the Java Telephony API value for the current network type as a String.
     * @param context (application context)
     * @param simIdentifier SIM slot ID.
     * @return string value for Java Telephony network type
     */
    @JvmStatic
    fun getNetworkTypeString(context: Context, tm: SimCard?, simIdentifier: SimIdentifier) : String{
        // The integer network type is mapped to its display text by DataCollectorStrings.
        return DataCollectorStrings.getNetworkTypeString(getNetworkType(
            context,
            tm,
            simIdentifier
        ))
    }

}
