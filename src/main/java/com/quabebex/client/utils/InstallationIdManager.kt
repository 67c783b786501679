package com.quabebex.client.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import java.util.UUID

class InstallationIdManager(private val context: Context) {

    companion object {
        private const val PREFS_FILE_NAME = "app_preferences"
        private const val INSTALLATION_ID_KEY = "installation_id"
        private const val INSTALLATION_ID_CREATE_TIME_KEY = "installation_id_create_time"
    }

    private val sharedPrefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
    }

    fun getInstallationId(): String {
        val currentTime = System.currentTimeMillis()
        val createTime = sharedPrefs.getLong(INSTALLATION_ID_CREATE_TIME_KEY, 0L)
        // Days are counted from the epoch in UTC, so the ID rotates at UTC midnight, not local
        // midnight. For example, a createTime of 172,800,000 is day 2, and any time from
        // 259,200,000 onward is day 3 and gets a new ID.
        val dayInMillis = 86400000L
        val currentDay = currentTime / dayInMillis
        val createDay = createTime / dayInMillis

        // Reuse the stored ID as long as the current day is not past the day it was created
        val storedId = sharedPrefs.getString(INSTALLATION_ID_KEY, null)
        // Using <= rather than == keeps the stored ID if the clock is set back before its create
        // day.
        if (storedId != null && currentDay <= createDay) {
            return storedId
        }

        // Generate a new ID if the stored one is old or doesn't exist
        val newId = UUID.randomUUID().toString()
        sharedPrefs.edit {
            putString(INSTALLATION_ID_KEY, newId)
            putLong(INSTALLATION_ID_CREATE_TIME_KEY, currentTime)
        }
        return newId
    }
}
