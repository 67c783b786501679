/*
 * Keeps the debugging suite's shared state and loads its remote configuration. App details,
 * initialization status and ad quality configuration are exposed as state flows. The host SDK
 * feeds in its own init request and result through setters. init then uses that request to fetch
 * the suite's configuration on the IO dispatcher, and setUp spreads the response across the
 * mediation, network, AB test and placement stores. setInitializationRequest must run before init,
 * or init does nothing. A "suite opened" flag is kept in memory and written to a preferences
 * DataStore whenever one has been supplied.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

import com.drabenex.xmediator.core.api.entities.AdQualityConfiguration
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.PackageManagerService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api.DebuggingSuiteInitApi
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.DebuggingSuiteInitResponseDTO
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.internal.AppDetails
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.InitResponse
import com.weldedor.android.xmediator.core.internal.InitializationRequest
import com.weldedor.android.xmediator.core.internal.InitializationRequestDto
import com.weldedor.android.xmediator.core.internal.UserPropertiesStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class DebuggingSuiteRepositoryDefault(
    private val networkRepository: NetworkRepository,
    private val x3mNetworkRepository: X3MNetworkRepository,
    private val abTestService: ABTestService,
    private val mediationService: MediationService,
    private val debuggingSuiteInitApi: DebuggingSuiteInitApi,
    private val userPropertiesService: UserPropertiesStore,
    private val coroutineDispatchers: DispatcherProvider,
    private val packageManagerService: PackageManagerService,
    private val placementRepository: PlacementRepository,
) : DebuggingSuiteRepository {

    companion object {
        /**
         * The preferences key is shared by the writer persistDebuggingSuiteOpened and the reader
         * wasDebuggingSuiteOpened, so both use the same entry.
         */
        private val debuggingSuiteOpenedKey = booleanPreferencesKey("debugging_suite_opened")
        const val loomitScope = "mm"
    }

    private val _appDetails: MutableStateFlow<AppDetails?> = MutableStateFlow(null)
    override val appDetails: StateFlow<AppDetails?> = _appDetails

    /**
     * The status starts as SdkNotInitialized. setInitializationResult moves it to SdkSucceeded or
     * SdkFailed, and init moves it through Initializing to Succeeded or Failed.
     */
    private val _initializationStatus: MutableStateFlow<InitializationStatus> =
        MutableStateFlow(InitializationStatus.SdkNotInitialized)
    override val initializationStatus: StateFlow<InitializationStatus> = _initializationStatus

    private val _adQualityConfiguration: MutableStateFlow<AdQualityConfiguration?> =
        MutableStateFlow(null)
    override val adQualityConfiguration: StateFlow<AdQualityConfiguration?> =
        _adQualityConfiguration

    /**
     * The flow is cold, so each collector reads the user properties at collection time and gets
     * exactly one value.
     */
    override val userId: Flow<String?> = flow {
        emit(userPropertiesService.userProperties.get().userId)
    }

    /**
     * This stays null until setInitializationRequest is called, and while it is null init is a
     * no-op.
     */
    private var initializationRequest: InitializationRequest? = null
    /**
     * It defaults to loomitScope, so isLoomitScope returns true until a successful SDK result
     * carries a non-null scope.
     */
    private var scope: String = loomitScope

    private var dataStore: DataStore<Preferences>? = null
    /**
     * The flag is remembered here because setDebuggingSuiteOpened may be called before any
     * DataStore exists, and setDataStore replays it later.
     */
    private var debuggingSuiteOpened: Boolean? = null

    override fun getUnityPackageManager(context: Context): String? {
        // It returns the manifest meta-data value for the Unity package version key, as reported
        // by the package manager service.
        return packageManagerService.getAppInfoMetaDataFrom(
            context,
            "com.weldedor.xmediator.UNITY_PACKAGE_VERSION",
        )
    }

    override fun init() {
        XMediatorLogger.debug(Category.debuggingSuite) {
            "Init with request: $initializationRequest and status: ${_initializationStatus.value}"
        }
        initializationRequest?.let {
            // Only Initializing and Succeeded block a new fetch. For example, after Failed or
            // SdkSucceeded a call proceeds, while a call during an in-flight fetch returns at
            // once.
            if (_initializationStatus.value != InitializationStatus.Initializing &&
                _initializationStatus.value != InitializationStatus.Succeeded
            ) {
                XMediatorLogger.debug(Category.debuggingSuite) { "Initializing Debugging suite" }
                // The status is set before launching, so a second init call made while the request
                // runs sees Initializing and skips.
                _initializationStatus.value = InitializationStatus.Initializing
                CoroutineScope(coroutineDispatchers.ioDispatcher.value).launch {
                    try {
                        val response = debuggingSuiteInitApi.find(
                            InitializationRequestDto.create(it, null),
                        )
                        // setUp completes before Succeeded is published, so observers reacting to
                        // Succeeded find the repositories already filled.
                        setUp(response)
                        _initializationStatus.value = InitializationStatus.Succeeded
                        XMediatorLogger.debug(Category.debuggingSuite) { "Debugging suite initialized" }
                    } catch (ex: Throwable) {
                        XMediatorLogger.debug(Category.debuggingSuite) { "error: ${ex.message}" }
                        _initializationStatus.value = InitializationStatus.Failed
                    }
                }
            }
        }
    }

    override fun isLoomitScope(): Boolean = scope == loomitScope

    override fun setAppDetails(appDetails: AppDetails) {
        XMediatorLogger.debug(Category.debuggingSuite) { "Init settings set" }
        _appDetails.value = appDetails
    }

    override fun setInitializationRequest(initializationRequest: InitializationRequest) {
        this.initializationRequest = initializationRequest
    }

    override fun setInitializationResult(result: Either<InitResult.Error, InitResponse>) {
        if (result is Either.Success) {
            _initializationStatus.value = InitializationStatus.SdkSucceeded
            // A null scope keeps the previous value instead of clearing it.
            result.value.scope?.let {
                scope = it
            }
            // The X3M networks and ad quality configuration are only updated on success. A failed
            // result leaves any earlier values in place.
            x3mNetworkRepository.save(result.value.x3mNetworks)
            _adQualityConfiguration.value = result.value.adQualityConfiguration
        } else {
            _initializationStatus.value = InitializationStatus.SdkFailed
        }
        XMediatorLogger.debug(Category.debuggingSuite) { "Initialization result set" }
    }

    override fun setDataStore(dataStore: DataStore<Preferences>) {
        this.dataStore = dataStore
        // If the suite was marked opened before a store existed, the flag is written now that one
        // is available.
        debuggingSuiteOpened?.let {
            persistDebuggingSuiteOpened(it)
        }
    }

    override fun setDebuggingSuiteOpened() {
        debuggingSuiteOpened = true
        persistDebuggingSuiteOpened(true)
    }

    private fun persistDebuggingSuiteOpened(value: Boolean) {
        // The write runs asynchronously and the caller does not wait. If dataStore is still null
        // when the coroutine runs, nothing is written.
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.let {
                it.edit { preferences ->
                    preferences[debuggingSuiteOpenedKey] = value
                    XMediatorLogger.info(Category.debuggingSuite) { "Debugging suite opened flag persisted" }
                }
            }
        }
    }

    override suspend fun wasDebuggingSuiteOpened(): Boolean {
        // It suspends until the first preferences snapshot is read. It gives false when no store
        // is set or the key was never written. The inner return exits the function directly with
        // the stored value.
        return dataStore?.data?.first()?.let {
            return it[debuggingSuiteOpenedKey] ?: false
        } ?: false
    }

    private suspend fun setUp(response: DebuggingSuiteInitResponseDTO) {
        val debuggingSuiteResponse = response.toDebuggingSuiteInitResponse()
        // Each mediator contributes one main adapter built from its own classname, plus one
        // AdapterInformation per network entry. For example, a mediator with two network
        // classnames is saved with one main adapter and an adapters list of two.
        response.mediators.forEach {
            val mediator = it.toMediator()
            val mainAdapter = AdapterInformation(
                networkId = it.id,
                classNames = listOf(it.classname),
            )
            val networkAdapters = it.networkClassnames.map { adapter ->
                AdapterInformation(
                    networkId = adapter.id,
                    classNames = adapter.adapterClassnames,
                )
            }
            mediationService.save(
                mediator = mediator,
                mainAdapter = mainAdapter,
                adapters = networkAdapters,
            )
        }
        // The network, AB test and placement lists come from the converted response and are saved
        // after all mediators have been stored.
        networkRepository.save(traditionalNtks = debuggingSuiteResponse.networks)
        abTestService.save(abTests = debuggingSuiteResponse.abTests)
        placementRepository.save(placements = debuggingSuiteResponse.placements)
    }
}
