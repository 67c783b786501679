/*
 * Opens debugging tools that live in mediation adapter modules through reflection, and keeps
 * developer test settings both in memory and in a Preferences DataStore. Each open call looks up a
 * static method by class and method name at runtime, invokes it with a null receiver, and turns
 * any failure into a warning log. The ad inspector path also retries through MobileAds with a
 * proxy listener. Test mode and the test load parameters change in memory at once and are then
 * written on an IO coroutine, which skips the write while no DataStore is set, so setDataStore
 * must run first for later changes to persist. At startup, initTestMode and initOverrideTestMode
 * each read one DataStore snapshot to fill the in-memory values.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnAdInspectorClosedListener
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Helper object to open the debugging tools of the mediation adapters and to keep
 * the developer test settings.
 */
object DeveloperSettingsHelper {
    /**
     * Opens MibeFen's Integration Dashboard for the specified ad network.
     *
     * @param adSdk The name of the ad network SDK
     */
    fun openMibeFenIntegrationDashboard(adSdk: String?) {
        // A null adSdk returns early with a warning, so the reflective lookup below never runs
        // without a network name.
        if (adSdk == null) {
            XMediatorLogger.warning(Category.debuggingSuite) { mibeFenAdSdkNullMessage() }
            return
        }
        // Class.forName throws ClassNotFoundException when the class is not on the classpath,
        // getMethod throws NoSuchMethodException when the signature differs, and invoke wraps
        // anything the target throws in InvocationTargetException; the catch turns each of these
        // into a warning, so the caller never gets an exception.
        try {
            // invoke gets null as its receiver because the target is a static method, and the one
            // argument must match the String parameter type given to getMethod.
            Class.forName("com.weldedor.xmediator.tools.mibefen.utils.MibeFenUtilsKt")
                .getMethod("openIntegrationDashboard", String::class.java)
                .invoke(null, adSdk)
        } catch (ex: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { mibeFenOpenErrorMessage(ex) }
        }
    }

    /**
     * Opens Max's Creative Debugger.
     */
    fun openCreativeDebugger(context: Context) {
        // This uses the same reflective pattern, and the lookup needs the exact parameter list,
        // here a single Context, or getMethod fails and only a warning is logged.
        try {
            // openMaxMediationDebugger calls a different method of this same class.
            Class.forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
                .getMethod("openCreativeDebugger", Context::class.java)
                .invoke(null, context)
        } catch (ex: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { maxCreativeDebuggerErrorMessage(ex) }
        }
    }

    /**
     * Opens Fairbid Test Suite.
     */
    fun openFairbidTestSuite(activity: Activity) {
        // Unlike its neighbours, this target is looked up with an Activity parameter, so this
        // entry point needs an Activity and not just a Context.
        try {
            Class.forName("com.drabenex.xmediator.mediation.fairbid.utils.TestSuiteUtilsKt")
                .getMethod("openTestSuite", Activity::class.java)
                .invoke(null, activity)
        } catch (ex: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { fairbidTestSuiteErrorMessage(ex) }
        }
    }

    /**
     * Opens Google's AdInspector.
     *
     * This method provides the adInspectorClosedCallback which will be called when AdInspector closes.
     */
    fun openGoogleAdInspector(context: Context) {
        // The target takes a Context and a Runnable, and the Runnable from
        // adInspectorClosedCallback only logs when the inspector closes.
        try {
            Class.forName("com.drabenex.xmediator.mediation.google_ads.utils.AdInspectorUtilsKt")
                .getMethod("openAdInspector", Context::class.java, Runnable::class.java)
                .invoke(null, context, adInspectorClosedCallback())
        } catch (ex: Exception) {
            // Any failure here moves on to openAdInspectorFallback, which has its own catch, so
            // neither path lets an Exception reach the caller.
            XMediatorLogger.warning(Category.debuggingSuite) { adInspectorOpenErrorMessage(ex) }
            // Try fallback using reflection if the adapter's implementation fails
            openAdInspectorFallback(context)
        }
    }

    /**
     * Opens LevelPlay's Integration Helper.
     */
    fun openLevelPlayIntegrationHelper(context: Context) {
        try {
            // This method and openLevelPlayTestSuite call two different functions of the same
            // class, and only the method name differs.
            Class.forName("com.drabenex.xmediator.mediation.levelplay.LevelPlayExtensionsKt")
                .getMethod("validateIntegration", Context::class.java)
                .invoke(null, context)
        } catch (ex: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { levelPlayIntegrationHelperErrorMessage(ex) }
        }
    }

    /**
     * Opens LevelPlay's Test Suite.
     */
    fun openLevelPlayTestSuite(context: Context) {
        try {
            Class.forName("com.drabenex.xmediator.mediation.levelplay.LevelPlayExtensionsKt")
                .getMethod("openIntegrationTestSuite", Context::class.java)
                .invoke(null, context)
        } catch (ex: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { levelPlayTestSuiteErrorMessage(ex) }
        }
    }

    /**
     * Opens Max's Mediation Debugger.
     */
    fun openMaxMediationDebugger(context: Context) {
        try {
            Class.forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
                .getMethod("openMediationDebugger", Context::class.java)
                .invoke(null, context)
        } catch (ex: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { maxMediationDebuggerErrorMessage(ex) }
        }
    }

    /**
     * Test mode configuration
     */
    @Volatile
    private var testModeEnabledState: Boolean = false

    /**
     * Reads return the volatile field, so other threads see a change at once. The setter updates
     * memory before it starts the write, so a read right after an assignment already sees the new
     * value. With no DataStore set, the value lives only in memory.
     */
    var testModeEnabled: Boolean
        get() = testModeEnabledState
        set(value) {
            testModeEnabledState = value
            // Each assignment starts its own coroutine in a new scope, and the edit runs as one
            // DataStore transaction.
            CoroutineScope(Dispatchers.IO).launch {
                dataStore?.edit { preferences ->
                    XMediatorLogger.debug(Category.debuggingSuite) { testModeEnabledMessage(value) }
                    preferences[testModeEnabledKey] = value
                }
            }
        }

    /**
     * Test load parameters configuration
     */
    private val testLoadParams = ConcurrentHashMap<String, String>()

    /**
     * DataStore used to persist the developer settings
     */
    private var dataStore: DataStore<Preferences>? = null

    /**
     * DataStore keys for test configuration
     */
    private val fakeCountryCodeKey = stringPreferencesKey("x3m_fake_country_code")
    /**
     * This holds the fake country code in upper case once setDataStore loads it or
     * setFakeCountryCode sets it. It keeps its old value until the load in setDataStore finishes,
     * and its public setter changes it without touching the DataStore.
     */
    var customCountryCode: String? = null
    /**
     * The value is stored as an Int so that three states fit: 1, 0 or no entry.
     * setOverrideTestMode writes these states, and initOverrideTestMode maps them back to true,
     * false or null.
     */
    internal val X3M_OVERRIDE_TEST_MODE_KEY = intPreferencesKey("x3m_override_test_mode")
    /**
     * Only initOverrideTestMode fills this. setOverrideTestMode writes the DataStore but leaves
     * this field as it is, so a new value appears here after the next initOverrideTestMode call.
     */
    var overrideTestMode: Boolean? = null
        private set
    private val testModeEnabledKey = booleanPreferencesKey("x3m_test_mode_enabled")
    /**
     * The fifteen keys from here down store the test load parameters as strings, numbers and the
     * develop mode flag included. saveTestLoadParams and clearTestLoadParams remove every one of
     * them, and initTestMode copies each one back into testLoadParams under a plain name.
     */
    private val testLoadTimeKey = stringPreferencesKey("x3m_test_load_time")
    private val testExpirationTimeKey = stringPreferencesKey("x3m_test_expiration_time")
    private val testOpenTimeKey = stringPreferencesKey("x3m_test_open_time")
    private val testShowTimeKey = stringPreferencesKey("x3m_test_show_time")
    private val testImpressionTimeKey = stringPreferencesKey("x3m_test_impression_time")
    private val testClickTimeKey = stringPreferencesKey("x3m_test_click_time")
    private val testCloseTimeKey = stringPreferencesKey("x3m_test_close_time")
    private val testRewardTimeKey = stringPreferencesKey("x3m_test_reward_time")
    private val testExceptionTimeKey = stringPreferencesKey("x3m_test_exception_time")
    private val testLoadErrorCodeKey = stringPreferencesKey("x3m_test_load_error_code")
    private val testLoadErrorNameKey = stringPreferencesKey("x3m_test_load_error_name")
    private val testPresentErrorCodeKey = stringPreferencesKey("x3m_test_present_error_code")
    private val testPresentErrorNameKey = stringPreferencesKey("x3m_test_present_error_name")
    private val testDevelopModeKey = stringPreferencesKey("x3m_test_develop_mode_v2")
    private val testPresentErrorAdFormatKey = stringPreferencesKey("x3m_test_present_error_ad_format")

    /**
     * Initialize the DataStore reference for persistence
     */
    fun setDataStore(dataStore: DataStore<Preferences>) {
        // The reference is stored before the coroutine starts, so setters called right after this
        // already write to this DataStore.
        this.dataStore = dataStore
        // This loads the saved code from the first emitted snapshot, and the result is null when
        // no code was saved.
        CoroutineScope(Dispatchers.IO).launch {
            customCountryCode =
                this@DeveloperSettingsHelper.dataStore?.data?.first()?.get(fakeCountryCodeKey)
        }
    }

    /**
     * Sets the fake country code and persists it to DataStore
     *
     * @param countryCode The country code to simulate.
     *                    Pass null or empty string to clear the fake country code
     */
    fun setFakeCountryCode(countryCode: String?) {
        // With no DataStore set, ?. skips the edit, and only customCountryCode below changes.
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.edit { preferences ->
                XMediatorLogger.debug(Category.debuggingSuite) { fakeCountryCodeSetMessage(countryCode) }
                // Null and empty both remove the key, and any other value is stored upper-cased,
                // e.g. "br" becomes "BR".
                if (countryCode.isNullOrEmpty()) {
                    preferences.remove(fakeCountryCodeKey)
                } else {
                    preferences[fakeCountryCodeKey] = countryCode.uppercase()
                }
            }
            // This runs after the edit finishes. For null it gives null, and for a non-empty value
            // it matches what was stored, e.g. "us" gives "US" in both places.
            customCountryCode = countryCode?.uppercase()
        }
    }

    /**
     * Only the DataStore entry changes here, and overrideTestMode picks up the new state the next
     * time initOverrideTestMode reads the store.
     */
    internal fun setOverrideTestMode(enabled: Boolean?) {
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.edit { preferences ->
                XMediatorLogger.debug(Category.debuggingSuite) { testDeviceOverrideSetMessage(enabled) }
                // The when covers true, false and null, so every input maps to exactly one write
                // or removal.
                when (enabled) {
                    true ->
                        preferences[X3M_OVERRIDE_TEST_MODE_KEY] = 1

                    false ->
                        preferences[X3M_OVERRIDE_TEST_MODE_KEY] = 0

                    null ->
                        preferences.remove(X3M_OVERRIDE_TEST_MODE_KEY)
                }
            }
        }
    }

    /**
     * This suspends until the DataStore emits its first snapshot. An entry other than 1 or 0, or
     * no entry at all, gives null, the same result as after setOverrideTestMode(null).
     */
    internal suspend fun initOverrideTestMode(dataStore: DataStore<Preferences>) {
        overrideTestMode =
            when (dataStore.data.first()[X3M_OVERRIDE_TEST_MODE_KEY]) {
                1 -> true
                0 -> false
                else -> null
            }
    }

    /**
     * Initialize test mode from DataStore
     */
    internal suspend fun initTestMode(dataStore: DataStore<Preferences>) {
        // One snapshot serves every read below, so the flag and all parameters come from the same
        // stored state.
        val preferences = dataStore.data.first()
        // This writes the backing field directly and not through testModeEnabled, so loading does
        // not start a write back to the store; a missing key means false.
        testModeEnabledState = preferences[testModeEnabledKey] ?: false
        XMediatorLogger.debug(Category.debuggingSuite) { testModeInitialized() }

        // Load test param values
        testLoadParams.clear()
        // The map was cleared just above, so in-memory parameters that are absent from the store
        // do not survive. These plain names must match the ones in saveTestLoadParams, or a reload
        // would change which keys callers of getTestLoadParams find.
        preferences[testLoadTimeKey]?.let { testLoadParams["load_time"] = it }
        preferences[testExpirationTimeKey]?.let { testLoadParams["expiration_time"] = it }
        preferences[testOpenTimeKey]?.let { testLoadParams["open_time"] = it }
        preferences[testShowTimeKey]?.let { testLoadParams["show_time"] = it }
        preferences[testImpressionTimeKey]?.let { testLoadParams["impression_time"] = it }
        preferences[testClickTimeKey]?.let { testLoadParams["click_time"] = it }
        preferences[testCloseTimeKey]?.let { testLoadParams["close_time"] = it }
        preferences[testRewardTimeKey]?.let { testLoadParams["reward_time"] = it }
        preferences[testExceptionTimeKey]?.let { testLoadParams["exception_time"] = it }
        preferences[testLoadErrorCodeKey]?.let { testLoadParams["load_error_code"] = it }
        preferences[testLoadErrorNameKey]?.let { testLoadParams["load_error_name"] = it }
        preferences[testPresentErrorCodeKey]?.let { testLoadParams["present_error_code"] = it }
        preferences[testPresentErrorNameKey]?.let { testLoadParams["present_error_name"] = it }
        preferences[testDevelopModeKey]?.let { testLoadParams["develop_mode"] = it }
        preferences[testPresentErrorAdFormatKey]?.let { testLoadParams["present_error_ad_format"] = it }

        // The count logged here is the number of stored entries that were found.
        XMediatorLogger.debug(Category.debuggingSuite) { testParamsInitialized() }
    }

    /**
     * Sets test load parameters and persists them to DataStore
     */
    fun saveTestLoadParams(
        loadTime: Long?,
        expirationTime: Long?,
        openTime: Long?,
        showTime: Long?,
        impressionTime: Long?,
        clickTime: Long?,
        closeTime: Long?,
        rewardTime: Long?,
        exceptionTime: Long?,
        loadErrorCode: Int?,
        loadErrorName: String?,
        presentErrorCode: Int?,
        presentErrorName: String?,
        developMode: Boolean,
        presentErrorAdFormat: String?,
    ) {
        XMediatorLogger.debug(Category.debuggingSuite) { savingTestLoadParams() }
        // Each call starts from an empty map, so a parameter passed as null is dropped and not
        // kept from the last save.
        testLoadParams.clear()

        // Store raw values
        loadTime?.let { testLoadParams["load_time"] = it.toString() }
        // Numbers are kept as decimal strings. For example, loadTime 1500, every other value null
        // and developMode false leave exactly load_time = "1500" and develop_mode = "false".
        expirationTime?.let { testLoadParams["expiration_time"] = it.toString() }
        openTime?.let { testLoadParams["open_time"] = it.toString() }
        showTime?.let { testLoadParams["show_time"] = it.toString() }
        impressionTime?.let { testLoadParams["impression_time"] = it.toString() }
        clickTime?.let { testLoadParams["click_time"] = it.toString() }
        closeTime?.let { testLoadParams["close_time"] = it.toString() }
        rewardTime?.let { testLoadParams["reward_time"] = it.toString() }
        exceptionTime?.let { testLoadParams["exception_time"] = it.toString() }
        loadErrorCode?.let { testLoadParams["load_error_code"] = it.toString() }
        loadErrorName?.let { testLoadParams["load_error_name"] = it }
        presentErrorCode?.let { testLoadParams["present_error_code"] = it.toString() }
        presentErrorName?.let { testLoadParams["present_error_name"] = it }
        // develop_mode is the only entry written on every call, because developMode is not
        // nullable.
        testLoadParams["develop_mode"] = developMode.toString()
        presentErrorAdFormat?.let { testLoadParams["present_error_ad_format"] = it }

        // Memory is already updated before this write starts, so getTestLoadParams returns the new
        // values while the write may still be running.
        CoroutineScope(Dispatchers.IO).launch {
            // Removing all fifteen keys and then writing the non-null ones happens inside one
            // edit, which DataStore applies as a single transaction, so the store never holds a
            // mix of old and new parameters.
            dataStore?.edit { preferences ->
                // Clear existing values
                preferences.remove(testLoadTimeKey)
                preferences.remove(testExpirationTimeKey)
                preferences.remove(testOpenTimeKey)
                preferences.remove(testShowTimeKey)
                preferences.remove(testImpressionTimeKey)
                preferences.remove(testClickTimeKey)
                preferences.remove(testCloseTimeKey)
                preferences.remove(testRewardTimeKey)
                preferences.remove(testExceptionTimeKey)
                preferences.remove(testLoadErrorCodeKey)
                preferences.remove(testLoadErrorNameKey)
                preferences.remove(testPresentErrorCodeKey)
                preferences.remove(testPresentErrorNameKey)
                preferences.remove(testDevelopModeKey)
                preferences.remove(testPresentErrorAdFormatKey)

                // Save new values
                loadTime?.let { preferences[testLoadTimeKey] = it.toString() }
                expirationTime?.let { preferences[testExpirationTimeKey] = it.toString() }
                openTime?.let { preferences[testOpenTimeKey] = it.toString() }
                showTime?.let { preferences[testShowTimeKey] = it.toString() }
                impressionTime?.let { preferences[testImpressionTimeKey] = it.toString() }
                clickTime?.let { preferences[testClickTimeKey] = it.toString() }
                closeTime?.let { preferences[testCloseTimeKey] = it.toString() }
                rewardTime?.let { preferences[testRewardTimeKey] = it.toString() }
                exceptionTime?.let { preferences[testExceptionTimeKey] = it.toString() }
                loadErrorCode?.let { preferences[testLoadErrorCodeKey] = it.toString() }
                loadErrorName?.let { preferences[testLoadErrorNameKey] = it }
                presentErrorCode?.let { preferences[testPresentErrorCodeKey] = it.toString() }
                presentErrorName?.let { preferences[testPresentErrorNameKey] = it }
                // Because this entry is written on every save, initTestMode always finds
                // develop_mode after any save.
                preferences[testDevelopModeKey] = developMode.toString()
                presentErrorAdFormat?.let { preferences[testPresentErrorAdFormatKey] = it }

                XMediatorLogger.debug(Category.debuggingSuite) { persistedMessage() }
            }
        }
    }

    /**
     * Clears the test load params from memory and from DataStore
     */
    fun clearTestLoadParams() {
        XMediatorLogger.debug(Category.debuggingSuite) { clearingTestLoadParams() }
        // Memory is emptied before the store, so readers see no parameters while the removals are
        // still pending.
        testLoadParams.clear()

        CoroutineScope(Dispatchers.IO).launch {
            // This removes the same fifteen keys as saveTestLoadParams, and with no DataStore set
            // only the in-memory map is cleared.
            dataStore?.edit { preferences ->
                preferences.remove(testLoadTimeKey)
                preferences.remove(testExpirationTimeKey)
                preferences.remove(testOpenTimeKey)
                preferences.remove(testShowTimeKey)
                preferences.remove(testImpressionTimeKey)
                preferences.remove(testClickTimeKey)
                preferences.remove(testCloseTimeKey)
                preferences.remove(testRewardTimeKey)
                preferences.remove(testExceptionTimeKey)

                preferences.remove(testLoadErrorCodeKey)
                preferences.remove(testLoadErrorNameKey)
                preferences.remove(testPresentErrorCodeKey)
                preferences.remove(testPresentErrorNameKey)

                preferences.remove(testDevelopModeKey)
                preferences.remove(testPresentErrorAdFormatKey)

                XMediatorLogger.debug(Category.debuggingSuite) { clearedMessage() }
            }
        }
    }

    /**
     * Returns a copy of the current test load params
     */
    fun getTestLoadParams(): Map<String, String> {
        // toMap copies the entries into a new map, so callers can't change the shared map and
        // later saves leave a returned map as it was.
        return testLoadParams.toMap()
    }

    /**
     * This runs only after the reflective call in openGoogleAdInspector fails, and it calls
     * MobileAds.openAdInspector directly with a listener built at runtime.
     */
    private fun openAdInspectorFallback(context: Context) {
        try {
            // The proxy below implements OnAdInspectorClosedListener with the interface's own
            // class loader and routes each call to adInspectorProxyHandler.
            XMediatorLogger.debug(Category.debuggingSuite) { openAdInspectorFallbackMessage() }

            // Our fallback implementation using reflection
            val listener =
                Proxy.newProxyInstance(
                    OnAdInspectorClosedListener::class.java.classLoader,
                    arrayOf(OnAdInspectorClosedListener::class.java),
                ) { proxy, method, args -> adInspectorProxyHandler(proxy, method, args) }

            // openAdInspector is looked up with its Context and listener parameter types and
            // invoked with a null receiver as a static method.
            MobileAds::class.java
                .getMethod("openAdInspector", Context::class.java, OnAdInspectorClosedListener::class.java)
                .invoke(null, context, listener)
        } catch (ex: Exception) {
            // A failure here ends the attempt with a warning, and no further fallback exists.
            XMediatorLogger.warning(Category.debuggingSuite) { adInspectorFallbackErrorMessage(ex) }
        }
    }

    /**
     * The map is read at log time, so the size reflects the moment this message is built.
     */
    private fun testParamsInitialized() =
        "Test mode params initialized: ${testLoadParams.size} params"

    private fun testModeInitialized() =
        "Test mode initialized: $testModeEnabledState"

    private fun mibeFenAdSdkNullMessage() =
        "Couldn't open MibeFen's Integration Dashboard through adapter: adSdk is null"

    /**
     * This and the error messages after it join the exception message with the full trace text
     * from describeException.
     */
    private fun mibeFenOpenErrorMessage(ex: Exception) =
        "Couldn't open MibeFen's Integration Dashboard through adapter: ${ex.message}, stacktrace: ${describeException(ex)}"

    private fun maxCreativeDebuggerErrorMessage(ex: Exception) =
        "Couldn't open Max's Creative Debugger through adapter: ${ex.message}, stacktrace: ${describeException(ex)}"

    private fun fairbidTestSuiteErrorMessage(ex: Exception) =
        "Couldn't open Fairbid Test Suite through adapter: ${ex.message}, stacktrace: ${describeException(ex)}"

    private fun adInspectorOpenErrorMessage(ex: Exception) =
        "Couldn't open Google's AdInspector through adapter: ${ex.message}, stacktrace: ${describeException(ex)}"

    private fun levelPlayIntegrationHelperErrorMessage(ex: Exception) =
        "Couldn't open LevelPlay's Integration Helper through adapter: ${ex.message}, stacktrace: ${describeException(ex)}"

    private fun levelPlayTestSuiteErrorMessage(ex: Exception) =
        "Couldn't open LevelPlay's Test Suite through adapter: ${ex.message}, stacktrace: ${describeException(ex)}"

    private fun maxMediationDebuggerErrorMessage(ex: Exception) =
        "Couldn't open Max's Mediation Debugger through adapter: ${ex.message}, stacktrace: ${describeException(ex)}"

    /**
     * This renders a header and then one line per frame. For example, class
     * java.lang.ClassNotFoundException with message "a.B" and two frames gives
     * "java.lang.ClassNotFoundException: a.B" followed by two lines, each starting with a tab and
     * "at ". Only this exception's own frames are listed, and causes are not appended.
     */
    private fun describeException(ex: Exception): String {
        val stackTrace = ex.stackTrace
        return buildString {
            append("${ex.javaClass.name}: ${ex.message}\n")
            stackTrace.forEach { element ->
                append("\tat $element\n")
            }
        }
    }

    private fun savingTestLoadParams() = "Saving test load params"

    private fun clearedMessage() = "Test load params cleared from DataStore"

    private fun persistedMessage() = "Test load params persisted to DataStore"

    private fun clearingTestLoadParams() = "Clearing test load params"

    /**
     * Each call makes a new Runnable. The adapter path receives one as a callback, and
     * adInspectorProxyHandler creates and runs one itself, so both paths log the close the same
     * way.
     */
    private fun adInspectorClosedCallback(): Runnable = Runnable { logAdInspectorClosed() }

    private fun logAdInspectorClosed() =
        XMediatorLogger.debug(Category.debuggingSuite) { adInspectorClosedMessage() }

    private fun adInspectorClosedMessage() = "Google's AdInspector closed."

    private fun openAdInspectorFallbackMessage() =
        "Attempting to open Google's AdInspector using fallback"

    private fun adInspectorFallbackErrorMessage(ex: Exception) =
        "Couldn't open Google's AdInspector using fallback: ${ex.message}, , stacktrace: ${describeException(ex)}"

    private fun fakeCountryCodeSetMessage(countryCode: String?) =
        "Fake country code set: $countryCode"

    private fun testDeviceOverrideSetMessage(overrideTestMode: Boolean?) =
        "Override test device set: $overrideTestMode"

    private fun testModeEnabledMessage(value: Boolean) =
        "Test mode enabled saved to DataStore: $value"

    /**
     * This receives every method call made on the proxy listener and returns null for all of them,
     * which fits the listener's void close method.
     */
    private fun adInspectorProxyHandler(
        proxy: Any,
        method: Method,
        args: Array<out Any>?,
    ): Any? {
        // The check matches by method name only, so args is ignored.
        if (method.name == "onAdInspectorClosed") {
            adInspectorClosedCallback().run()
        }
        return null
    }
}
