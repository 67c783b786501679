/*
 * Declares the contract the debugging suite uses for app state. It exposes streams of app details,
 * initialization status, user id and ad quality configuration, plus setters that feed the
 * initialization request, result and app details. It also keeps a persisted flag for whether the
 * suite was opened, stored in a DataStore passed in through setDataStore.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdQualityConfiguration
import com.weldedor.android.xmediator.core.internal.AppDetails
import com.weldedor.android.xmediator.core.internal.InitializationRequest
import com.weldedor.android.xmediator.core.internal.LoadResult3
import kotlinx.coroutines.flow.Flow

interface DebuggingSuiteRepository {
    val appDetails: Flow<AppDetails>
    val initializationStatus: Flow<LoadResult3>
    val userId: Flow<String>
    fun init()
    fun isLoomitScope(): Boolean
    fun setInitializationRequest(initializationRequest: InitializationRequest)
    /**
     * The result is an Either, so both an init error and a successful LoadResult3 go through this
     * one setter.
     */
    fun setInitializationResult(result: Either<InitResult.Error, LoadResult3>)
    fun setAppDetails(appDetails: AppDetails)
    fun getUnityPackageManager(context: Context): String?
    fun setDataStore(dataStore: DataStore<Preferences>)
    suspend fun wasDebuggingSuiteOpened(): Boolean
    fun setDebuggingSuiteOpened()
    val adQualityConfiguration: Flow<AdQualityConfiguration>
}
