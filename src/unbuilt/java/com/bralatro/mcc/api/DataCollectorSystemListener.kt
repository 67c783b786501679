/*
 * Listens for system telephony and connectivity changes for a single SIM and forwards them to a
 * DataCollector or turns them into queued Wi-Fi connection events. Call init first: it creates the
 * phone listener, registers the connectivity broadcast receiver, starts a background handler
 * thread and registers a Wi-Fi network callback. reinitialisePhoneStateListeners then subscribes
 * the phone listener to the SIM with an event mask that depends on permissions and SDK level.
 * Wi-Fi connections from either the receiver or the network callback go through
 * recordNewWiFiConnection, which throttles them and builds and saves the event on the handler
 * thread. shutdown undoes the registrations.
 */
package com.bralatro.mcc.api

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.telephony.CellLocation
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import androidx.core.content.ContextCompat
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.queue.EventQueue
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.types.DataSnapshotProvider
import kotlin.math.abs

class DataCollectorSystemListener(val context: Context, val dataCollector: DataCollector?, val simIdentifier: SimIdentifier) {
    private var handler: Handler? = null
    private var phoneStateListener: PhoneStateCallbacks? = null
    private var connectivityReceiver: ConnectivityReceiver? = null
    private var isMccService = false
    private var wifiNetworkCallback: ConnectivityManager.NetworkCallback? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Elapsed-realtime timestamp in milliseconds of the last accepted Wi-Fi event; it is shared by
     * both Wi-Fi sources so they throttle each other.
     */
    private var lastWiFiEventTime: Long = 0

    init {
        if(context is MccService) {
            isMccService = true
        }
    }

    /**
     * Does nothing if the Wi-Fi callback was never registered, for example when the network-state
     * permission was missing.
     */
    private fun stopWiFiConnectionListener() {
        try {
            if(wifiNetworkCallback!=null && connectivityManager!=null) {
                connectivityManager?.unregisterNetworkCallback(wifiNetworkCallback!!)
            }
        } catch (e: Exception) {
            //Do nothing
        }
    }

    private fun recordNewWiFiConnection(context: Context) {
        try {
            BralatroTools.log("DataCollectorSystemListener", "Wi-Fi hotspot connected")

            val currentTime: Long = SystemClock.elapsedRealtime()
            // Accepts at most one event per 10 seconds. For example, with last = 5_000 an event at
            // 12_000 gives 7_000 and is dropped, while one at 16_000 gives 11_000 and is accepted.
            // The timestamp is updated before the snapshot is checked, so it also throttles events
            // that later turn out not to be connected.
            if(abs(lastWiFiEventTime-currentTime) > 10_000) {
                lastWiFiEventTime = currentTime
                // The snapshot work runs on the background HandlerThread. If init has not created
                // the handler, nothing is posted, but the timestamp has still moved.
                handler?.post{
                    try {
                        // A null snapshot throws here and is swallowed by the inner catch, so no
                        // event is queued.
                        val dataSnapshot = DataSnapshotProvider.getInstance(context).getSnapshot(simIdentifier)!!
                        if(dataSnapshot.getString("wifi_state") == "connected") {
                            // Wi-Fi has connected
                            dataSnapshot.setEventType(5, 17)
                            // The queue is saved immediately after each add so the event is
                            // persisted.
                            val eventQueue = EventQueue.getInstance(this@DataCollectorSystemListener.context)
                            eventQueue.add(context, dataSnapshot, simIdentifier)
                            eventQueue.saveQueue(this@DataCollectorSystemListener.context)
                            BralatroTools.log("DataCollectorSystemListener", "New Wi-Fi connection event added")
                        }
                    } catch (e: Exception) {
                        //Don't log
                    }
                }
            }
        } catch (e: Exception) {
            BralatroTools.logException("DataCollectorSystemListener", e)
        }
    }

    private fun startWiFiConnectionListener(context: Context) {
        // Without ACCESS_NETWORK_STATE no callback is built or registered, and wifiNetworkCallback
        // stays null.
        if(ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {

            wifiNetworkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // The SIM's MCC/MNC is read on each callback, so the two settings are checked
                    // per operator at the time the network appears. Both must be true.
                    val mccMnc: String = BralatroTools.getSimMccMnc(context, simIdentifier).toString()
                    if (MccServiceSettings.getCollectWifiEvents(this@DataCollectorSystemListener.context, mccMnc) && MccServiceSettings.getCollectWifiHotspots(this@DataCollectorSystemListener.context, mccMnc)) {
                        recordNewWiFiConnection(context)
                    }
                }
            }

            connectivityManager = this.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkRequest: NetworkRequest = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build()

            // Only networks with Wi-Fi transport trigger onAvailable.
            connectivityManager!!.registerNetworkCallback(networkRequest, wifiNetworkCallback!!)
        }
    }

    /**
     * Forwards phone state changes to the optional DataCollector; when dataCollector is null every
     * callback does nothing.
     */
    inner class PhoneStateCallbacks: PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String) {
            super.onCallStateChanged(state, incomingNumber)
            dataCollector?.callbackCallStateChanged(state)
        }

        override fun onCellLocationChanged(location: CellLocation) {
            super.onCellLocationChanged(location)
            dataCollector?.callbackCellLocationChanged()
        }

        /**
         * The cell location is refreshed before the collector hears about the data connection
         * change.
         */
        override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
            super.onDataConnectionStateChanged(state, networkType)
            dataCollector?.refreshCellLocation()
            dataCollector?.callbackDataConnectionStateChanged(state, networkType)
        }

        override fun onServiceStateChanged(serviceState: ServiceState) {
            super.onServiceStateChanged(serviceState)
            dataCollector?.refreshCellLocation()
            dataCollector?.callbackServiceStateChanged(serviceState)
        }
    }

    /**
     * Handles mobile connectivity changes by notifying the collector, and Wi-Fi state broadcasts
     * by recording a connection.
     */
    inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // Mobile network connectivity changed
                if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                    dataCollector?.callBackNetworkConnectivityChanged()

                // Wi-Fi network connectivity changed
                } else if (intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION && !isInitialStickyBroadcast) {
                    // The sticky broadcast replayed at registration is skipped, so only live Wi-Fi
                    // changes are counted.
                    val mccMnc: String = BralatroTools.getSimMccMnc(context, simIdentifier).toString()
                    if (MccServiceSettings.getCollectWifiEvents(this@DataCollectorSystemListener.context, mccMnc) && MccServiceSettings.getCollectWifiHotspots(this@DataCollectorSystemListener.context, mccMnc)) {
                        val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                        // Comparing with true also covers a missing NetworkInfo extra.
                        if (networkInfo?.isConnected == true) {
                            recordNewWiFiConnection(context)
                        }
                    }
                }

            }  catch (e: Exception) {
                BralatroTools.logException("DataCollectorSystemListener", e)
            }
        }
    }

    /**
     * Creates the phone listener but does not subscribe it; reinitialisePhoneStateListeners must
     * run afterwards. An exception stops the remaining steps, so a failed receiver registration
     * leaves the handler and Wi-Fi callback unset.
     */
    fun init() {
        try {
            phoneStateListener = PhoneStateCallbacks()

            connectivityReceiver = ConnectivityReceiver()
            context.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

            // Events posted from recordNewWiFiConnection run on this dedicated looper thread.
            val thread = HandlerThread("HandlerThread")
            thread.start()
            handler = Handler(thread.looper)

            startWiFiConnectionListener(context)
        } catch (e: Exception) {
            BralatroTools.logException("DataCollectorSystemListener", e)
        }
    }


    /**
     * Builds the event mask, then drops the SIM's previous subscription with LISTEN_NONE and
     * subscribes again with the new mask. For example, before Android 12 with fine location
     * granted the mask is SERVICE_STATE | DATA_CONNECTION_STATE | CALL_STATE | CELL_LOCATION.
     */
    fun reinitialisePhoneStateListeners() {
        try {
            // If no SimCard is found for this SIM, both listen calls are skipped and nothing is
            // subscribed.
            val simCard = SimCard.forSim(context, simIdentifier)

            // Specify which phone events we are interested in
            var events = PhoneStateListener.LISTEN_SERVICE_STATE or PhoneStateListener.LISTEN_DATA_CONNECTION_STATE

            // Call state is added without a permission check when either the device or the app's
            // target SDK is below Android 12.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || context.applicationContext.applicationInfo.targetSdkVersion < Build.VERSION_CODES.S) {
                //make sure registration works on all pre Android 12 devices
                events = events or PhoneStateListener.LISTEN_CALL_STATE
            } else {
                //on Android 12 and later, only register if READ_PHONE_STATE permission is granted
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    events = events or PhoneStateListener.LISTEN_CALL_STATE
                }
            }

            // Cell location updates need ACCESS_FINE_LOCATION; without it the other events are
            // still subscribed.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                events = events or PhoneStateListener.LISTEN_CELL_LOCATION
            } else {
                BralatroTools.logWarning("DataCollectorSystemListener", "Location permission not available, not listening for cell location")
            }

            // Unregister from phone events
            simCard?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)

            // Re-register for the selected phone events
            simCard?.listen(phoneStateListener, events)
        } catch (e: Exception) {
            BralatroTools.logException("DataCollectorSystemListener", e)
        }
    }

    /**
     * Fields are set to null after each step, so a later call skips those steps. An exception in
     * an earlier step skips the later ones, including removal of the Wi-Fi callback.
     */
    fun shutdown() {
        try {
            if (phoneStateListener != null) {
                val simCard = SimCard.forSim(context, simIdentifier)
                simCard?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
                phoneStateListener = null
            }
            if (connectivityReceiver != null) {
                context.unregisterReceiver(connectivityReceiver)
                connectivityReceiver = null
            }
            stopWiFiConnectionListener()
        } catch (e: Exception) {
            BralatroTools.logException("DataCollectorSystemListener", e)
        }
    }
}
