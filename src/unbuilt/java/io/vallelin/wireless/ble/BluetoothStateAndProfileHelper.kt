/*
 * Adds a connection state and profile to Bluetooth scan results, based on each device's bond state
 * and on what the system profiles report. init asks the adapter for a proxy for each non-GATT
 * profile. Each proxy callback raises the count in readyObservable, and once that count equals the
 * number of accepted proxy requests, the helper becomes ready and onReady runs. After that,
 * addStateAndProfiles reads a per-address cache. The cache is rebuilt from BluetoothManager GATT
 * queries and from the connected proxies whenever an entry is missing or older than
 * maxCacheLifetime.
 */
package io.vallelin.wireless.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log
import io.vallelin.wireless.bt.BluetoothScanData
import io.vallelin.wireless.status.WirelessState
import io.vallelin.wireless.utils.AndroidApiUtils
import io.vallelin.wireless.utils.BluetoothUtils
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject

class BluetoothStateAndProfileHelper(
        private val context: Context,
        private val maxCacheLifetime: Long = DEFAULT_MAX_CACHE_LIFETIME) {

    lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * Filled by profileListener, keyed by profile constant. Every proxy stored here is queried on
     * each cache refresh.
     */
    val proxies = mutableMapOf<Int, BluetoothProfile>()
    var isReady = false
        private set
    /**
     * Holds the number of getProfileProxy calls that returned true, which is the number of connect
     * callbacks that readiness waits for.
     */
    var availableProfilesCount: Int = 0
        private set

    /**
     * Starts at 0 and is raised by one for each onServiceConnected callback.
     */
    var readyObservable: BehaviorSubject<Int> =
            BehaviorSubject.createDefault<Int>(0)

    private val gattProfiles: Array<Int> =
            arrayOf(BluetoothProfile.GATT_SERVER, BluetoothProfile.GATT)

    /**
     * States for these profiles
     */
    val states: Array<Int> =
            arrayOf(BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED)

    /**
     * This is cache for profiles of devices.
     */
    val devicesCache = mutableMapOf<String, BluetoothDeviceCacheItem>()

    private fun shouldUpdateCache(lastUpdate: Long): Boolean {
        // Uses >=, so with the default 60000 ms, an entry written at time t counts as stale when
        // checked at t + 60000.
        return System.currentTimeMillis() - lastUpdate >= maxCacheLifetime
    }

    fun addStateAndProfiles(data: BluetoothScanData,
                            device: BluetoothDevice): BluetoothScanData {

        // Until every expected proxy has connected, no cache lookup happens and every device is
        // reported as DISCOVERED.
        if (!isReady) {
            Log.d(TAG, "addStateAndProfiles was called while BluetoothStateAndProfileHelper is not ready")
            return data.addStateAndProfile(WirelessState.DISCOVERED)
        }

        // This call may refresh the whole cache, not just this device's entry.
        val deviceStateCache = checkCacheOrUpdate(device)

        return when {

            // Determine whether the remote device is paired.
            // BOND_NONE = 10;
            // <p>Indicates the remote device is not bonded (paired).
            //
            // There is no shared link key with the remote device, so communication
            // (if it is allowed at all) will be unauthenticated and unencrypted.
            //
            // BOND_BONDING = 11;
            // <p>Indicates bonding (pairing) is in progress with the remote device.
            //
            // BOND_BONDED = 12;
            device.bondState == BluetoothDevice.BOND_BONDED -> data.addStateAndProfile(WirelessState.PAIRED)

            // The device is connected through an audio profile
            BluetoothUtils.isAudioProfile(deviceStateCache.profile)
                    && deviceStateCache.state == BluetoothProfile.STATE_CONNECTED
                -> data.addStateAndProfile(
                    WirelessState.CONNECTED_AUDIO,
                    listOf(deviceStateCache.profile))

            // The order of branches matters. A bonded device is PAIRED whatever its cached state,
            // and an audio profile is checked before this generic connected case.
            deviceStateCache.state == BluetoothProfile.STATE_CONNECTED
                -> data.addStateAndProfile(
                    WirelessState.CONNECTED,
                    listOf(deviceStateCache.profile))

            // The placeholder entry with state -1 matches no branch and ends up as DISCOVERED.
            deviceStateCache.state == BluetoothProfile.STATE_DISCONNECTED
                -> data.addStateAndProfile(
                    WirelessState.DISCONNECTED,
                    listOf(deviceStateCache.profile))

            else -> data.addStateAndProfile(WirelessState.DISCOVERED)
        }
    }

    /**
     * Returns correct BluetoothManager. Returns `null` if device
     * doesn't support [BluetoothManager]
     */
    fun bluetoothManager(): BluetoothManager? {
        return context.getSystemService(Context.BLUETOOTH_SERVICE)
                as? BluetoothManager
    }

    fun cacheDevice(device: BluetoothDevice,
                    profile: Int,
                    state: Int) {
        // Entries are keyed by address, so a later write replaces an earlier one. During a
        // refresh, the last profile and state that report a device decide its entry.
        devicesCache[device.address] =
                BluetoothDeviceCacheItem(
                    profile,
                    state,
                    System.currentTimeMillis())
    }

    fun cacheDevices(devices: List<BluetoothDevice>,
                     profile: Int,
                     state: Int) {

        devices.forEach { device ->
            cacheDevice(device, profile, state)
        }
    }

    fun checkCacheOrUpdate(device: BluetoothDevice): BluetoothDeviceCacheItem {

        val deviceStateCache = devicesCache[device.address]

        // A refresh rewrites entries for every device reported by any profile, so one stale lookup
        // also renews the timestamps of other cached devices.
        if (deviceStateCache == null || shouldUpdateCache(deviceStateCache.lastUpdate)) {
            // This is a place that runs once in an interval defined by
            // [maxCacheLifetime] property

            if (BluetoothUtils.isGattProfilesSupported()) {
                // GATT profiles have no proxy in proxies, so they are queried through
                // BluetoothManager. If the manager is unavailable, they are skipped.
                gattProfiles.forEach { type ->

                    bluetoothManager()?.let { bluetoothManager ->

                        states.forEach { state ->

                            val list = bluetoothManager
                                    .getDevicesMatchingConnectionStates(
                                        type, intArrayOf(state))
                            cacheDevices(list, type, state)
                        }
                    }
                }
            }

            proxies.forEach { (profileType, proxy) ->
                states.forEach { state ->
                    val devices = proxy.getDevicesMatchingConnectionStates(intArrayOf(state))
                    cacheDevices(devices, profileType, state)
                }
            }
            // Make sure the current device has an entry even if
            // no profile reported it
            if (!devicesCache.containsKey(device.address)) {
                // The -1/-1 placeholder keeps this device from triggering a new refresh on every
                // call until its entry expires.
                cacheDevice(device, -1, -1)
            }
        }
        // The `!!` cannot fail, because the refresh branch guarantees an entry exists.
        return devicesCache[device.address]!!
    }

    fun getNonGattProfiles(): List<Int> {

        val profiles = mutableListOf(
                BluetoothProfile.HEADSET,
                BluetoothProfile.A2DP,
                BluetoothProfile.HEALTH
        )

        // SAP is requested only on API 23 and above, so the expected proxy count depends on the
        // API level.
        if (AndroidApiUtils.is23AndAbove()) {
            // Represents the Bluetooth SIM Access profile.
            profiles.add(BluetoothProfile.SAP)
        }
        return profiles
    }

    fun init(bluetoothAdapter: BluetoothAdapter?,
             onReady: (BluetoothStateAndProfileHelper) -> Unit,
             orError: (Throwable) -> Unit) {
        if (bluetoothAdapter == null) {
            orError(IllegalArgumentException("BluetoothAdapter is null"))
            isReady = false
            return
        }
        this.bluetoothAdapter = bluetoothAdapter


        // getProfileProxy returning false means no callback will arrive, so only true results
        // count toward availableProfilesCount.
        getNonGattProfiles()
                .map { profileType ->
                    val result = bluetoothAdapter.getProfileProxy(
                        context, profileListener, profileType)
                    Log.d(TAG, "profile $profileType: $result")
                    result
                }
                .count { result ->
                    result
                }
                .also { count ->
                    availableProfilesCount = count
                }

        // Ready once every requested proxy has connected
        readyObservable.subscribe(Consumer<Int> { currentCount ->
            if (currentCount == availableProfilesCount) {
                // BehaviorSubject replays its current value on subscribe. If every proxy connected
                // before this subscription, or no request succeeded (count 0), the helper becomes
                // ready right away.
                Log.d(TAG, "BluetoothStateAndProfileHelper is ready")
                isReady = true
                onReady.invoke(this)
            }
        }, Consumer<Throwable> { throwable ->
            throwable.printStackTrace()
        })
    }

    val profileListener = object : BluetoothProfile.ServiceListener {
        override fun onServiceConnected(profile: Int,
                                        proxy: BluetoothProfile?) {
            Log.d(TAG, "Proxy for profile $profile is now connected")
            // A null proxy is not stored but still counts toward readiness.
            proxy?.let {
                proxies[profile] = it
            }

            // Count connected proxy callbacks
            readyObservable.value.also { count ->
                count?.let { notNullCount ->
                    readyObservable.onNext(notNullCount + 1)
                }
            }
        }

        // A disconnect neither removes the proxy from proxies nor lowers the ready count, so
        // isReady stays true.
        override fun onServiceDisconnected(profile: Int) {
            Log.d(TAG, "Proxy for profile $profile disconnected")
        }
    }

    companion object {
        private const val TAG = "WirelessState&Profile"
        /**
         * 1 × 60 × 1000 = 60000 ms.
         */
        private const val DEFAULT_MAX_CACHE_LIFETIME = 1 * 60 * 1000L // 1 min
    }

}
