/*
 * Saves user preferences through the data source's library, logs the success or the error at debug
 * level, and hands the library's Result back to the caller unchanged.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.models.Result
import com.norvinia.library.models.UserPreferences

import timber.log.Timber

suspend fun NorviniaDataSource.setTopicsResult(userPreferences: UserPreferences): Result<UserPreferences> =
    library.setUserPreferences(userPreferences)
        .also { result ->
            when (result) {
                is Result.Data -> Timber.d("setTopics(Full) success")
                is Result.Error -> Timber.d("setTopics(Full) error: ${result.error}")
            }
        }
