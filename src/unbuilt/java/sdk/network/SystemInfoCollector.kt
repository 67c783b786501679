/*
 * Snapshots device state into one SystemInfo: battery, build and app identity, location providers,
 * memory and thermal status. initialize must run first, since appContext and activityManager are
 * lateinit; only its first call stores anything. collect rebuilds the whole snapshot on each call.
 * Readings a device cannot supply become null rather than sentinel values.
 */
package sdk.network

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Build
import android.os.Debug
import android.os.PowerManager
import sdk.data.model.systemInfo.BatteryInfo
import sdk.data.model.systemInfo.GeneralInfo
import sdk.data.model.systemInfo.LocationProvider
import sdk.data.model.systemInfo.MemoryInfo
import sdk.data.model.systemInfo.SystemInfo
import sdk.data.model.systemInfo.ThermalInfo
import sdk.data.model.systemInfo.statusToString

object SystemInfoCollector : ServiceController() {

    /**
     * Set only by initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context
    private lateinit var activityManager: ActivityManager
    private var powerManager: PowerManager? = null
    private var batteryManager: BatteryManager? = null

    /**
     * If the PackageInfo lookup fails, appPackage and appVersionCode stay null while every other
     * field still fills in.
     */
    private fun getGeneralInfo(): GeneralInfo {
        val ctx = appContext

        val pm = ctx.packageManager
        val pkg = ctx.packageName
        var versionName: String? = null
        var versionCode: Long? = null

        try {
            val pi = pm.getPackageInfo(pkg, 0)
            // Stores the package name, which later fills appPackage.
            versionName = pi.packageName
            // longVersionCode exists from API 28; older releases widen the int versionCode.
            versionCode = if (Build.VERSION.SDK_INT >= 28) {
                pi.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                pi.versionCode.toLong()
            }
        } catch (_: PackageManager.NameNotFoundException) {

        }

        val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val net = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // Both providers enabled yields BOTH; GPS alone gives GPS, network alone gives NETWORK.
        val provider = when {
            gps && net -> LocationProvider.BOTH
            gps -> LocationProvider.GPS
            net -> LocationProvider.NETWORK
            else -> LocationProvider.NONE
        }

        return GeneralInfo(
            manufacturer = Build.MANUFACTURER ?: "",
            model = Build.MODEL ?: "",
            brand = Build.BRAND ?: "",
            product = Build.PRODUCT ?: "",
            device = Build.DEVICE ?: "",
            hardware = Build.HARDWARE ?: "",

            androidRelease = Build.VERSION.RELEASE ?: "unknown",
            apiLevel = Build.VERSION.SDK_INT,
            securityPatch = Build.VERSION.SECURITY_PATCH,
            buildId = Build.ID ?: "",

            appPackage = versionName,
            appVersionCode = versionCode,
            locationProvider = provider
        )
    }

    private fun getSystemInfo(): SystemInfo {
        val ctx = appContext
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything. That intent can be null, which makes every intent-based field
        // null.
        val batteryStatus: Intent? = ctx.registerReceiver(null, ifilter)

        // The -1 default plus takeIf turns a missing extra into null. Scale must be positive, so
        // the division below never divides by zero.
        val rawLevel = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)?.takeIf { it >= 0 }
        val rawScale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1)?.takeIf { it > 0 }

        // Percentage by integer division: level 45 of scale 50 gives 90, and level 1 of 3 gives
        // 33. If either extra is missing, BATTERY_PROPERTY_CAPACITY is used instead, with
        // negatives becoming null.
        val battery = if (rawLevel != null && rawScale != null) {
            rawLevel * 100 / rawScale
        } else {
            batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)?.takeIf { it >= 0 }
        }

        val status: Int? = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)?.takeIf { it > 0 }
        val plugged: Int? = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)?.takeIf { it >= 0 }

        // CHARGING and FULL both count as charging; an unknown status leaves this null rather than
        // false.
        val charging: Boolean? = status?.let {
            it == BatteryManager.BATTERY_STATUS_CHARGING || it == BatteryManager.BATTERY_STATUS_FULL
        }

        val health: Int? = batteryStatus?.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)?.takeIf { it > 0 }
        // The extra is in tenths of a degree Celsius: 315 becomes 31.5.
        val temperature: Float? = (batteryStatus?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)?.takeIf { it >= 0 })?.div(10f)
        val voltage: Int? = batteryStatus?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)?.takeIf { it >= 0 }
        val technologyText: String? = batteryStatus?.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
        // Defaults to true when the extra is absent; null only when there is no intent.
        val present: Boolean? = batteryStatus?.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true)

        // BatteryManager returns Int.MIN_VALUE for unsupported properties; the charge counter also
        // treats 0 as missing.
        val chargeCounter: Int? = batteryManager
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
            ?.let { if (it == Int.MIN_VALUE || it == 0) null else it }

        val currentNow: Int? = batteryManager
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
            ?.let { if (it == Int.MIN_VALUE) null else it }

        val currentAvg: Int? = batteryManager
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE)
            ?.let { if (it == Int.MIN_VALUE) null else it }

        // runCatching turns any exception from getLongProperty into null, as does Long.MIN_VALUE.
        val energyCounterNwh: Long? = runCatching {
            batteryManager
                ?.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER)
                ?.let { if (it == Long.MIN_VALUE) null else it }
        }.getOrNull()

        // Looked up from the context on each call rather than taken from the cached powerManager.
        val powerSaveMode: Boolean? = ctx.getSystemService(PowerManager::class.java)?.isPowerSaveMode

        val battery_info = BatteryInfo(
            level = battery,
            rawLevel = rawLevel,
            rawScale = rawScale,
            isCharging = charging,
            status = status,
            plugged = plugged,
            health = health,
            temperatureC = temperature,
            voltageMv = voltage,
            technology = technologyText,
            present = present,
            isPowerSaveMode = powerSaveMode,
            chargeCounterUah = chargeCounter,
            currentNowUa = currentNow,
            currentAverageUa = currentAvg,
            energyCounterNwh = energyCounterNwh
        )
        val general_info = getGeneralInfo()
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)

        val memory_info: MemoryInfo
        val thermal_info: ThermalInfo

        val totalRam = memInfo.totalMem
        val availRam = memInfo.availMem
        val isLow = memInfo.lowMemory
        val memoryClass = activityManager.memoryClass
        val largeMemoryClass = activityManager.largeMemoryClass
        val proc = Debug.MemoryInfo()
        // Fills proc with memory figures for the calling process.
        Debug.getMemoryInfo(proc)
        val stats = proc.memoryStats

        // Prefer the summary stats and fall back to the raw PSS fields when they are missing or not numeric
        val heapBytes: Int = (stats["summary.java-heap"]?.toIntOrNull() ?: proc.dalvikPss)
        val nativeBytes: Int = (stats["summary.native-heap"]?.toIntOrNull() ?: proc.nativePss)
        val totalBytes: Int = (stats["summary.total-pss"]?.toIntOrNull() ?: proc.totalPss)
        // No summary key is read for this value; the raw field is used directly.
        val otherBytes: Int = (proc.otherPss)

        memory_info = MemoryInfo(
            totalRamBytes = totalRam,
            availRamBytes = availRam,
            lowMemory = isLow,
            memoryClassMb = memoryClass,
            largeMemoryClassMb = largeMemoryClass,
            totalPssBytes = totalBytes,
            heapPssBytes = heapBytes,
            nativePssBytes = nativeBytes,
            otherPssBytes = otherBytes
        )

        // Below API 29 there is no thermal status to read, so a fixed label is used. From API 29
        // on, a missing powerManager is read as THERMAL_STATUS_NONE.
        thermal_info = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ThermalInfo(status = "THERMAL_STATUS_NONE")
        } else {
            val rawThermal = powerManager?.currentThermalStatus ?: PowerManager.THERMAL_STATUS_NONE
            ThermalInfo(status = rawThermal.statusToString())
        }

        return SystemInfo(battery_info,general_info,memory_info,thermal_info )
    }

    /**
     * The isInitialized guard makes only the first call take effect, so a later context is
     * ignored. Returns the object so calls can be chained.
     */
    fun initialize(context: Context): SystemInfoCollector {
        if (!this::appContext.isInitialized) {
            appContext = context
            activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            powerManager = appContext.getSystemService(PowerManager::class.java)
            batteryManager = appContext.getSystemService(BatteryManager::class.java)
        }
        return this
    }

    /**
     * Builds a full snapshot and returns STARTED. Any exception from the readings other than the
     * caught package lookup reaches the caller.
     */
    override suspend fun collect(): CollectResult {
        getSystemInfo()

        return CollectResult.STARTED
    }

    /**
     * Does nothing, so the stored context and managers stay set after stopping.
     */
    override suspend fun onStop() {
    }
}
