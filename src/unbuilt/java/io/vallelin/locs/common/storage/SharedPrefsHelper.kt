/*
 * Holds the preference file names and keys for SDK version and work scheduling data, and returns
 * the matching SharedPreferences opened in MODE_PRIVATE, plus the store that
 * CustomPreferenceManager supplies.
 */
@file:JvmName("SharedPrefsHelper")

package io.vallelin.locs.common.storage

import android.content.Context
import android.content.SharedPreferences

const val SDKVersionPrefsKeys_FILENAME: String = "sdkVersionSharedPrefsKey"
/**
 * This is the same string as SDKVersionPrefsKeys_FILENAME: that constant names the file, and this
 * one names the entry inside it.
 */
const val sdkVersionSharedPrefsKey: String = "sdkVersionSharedPrefsKey"
const val SCHEDULING_SHARED_PREFS_FILENAME: String = "XSCHEDULING_SHARED_PREFS_FILENAME"

const val WORK_INFO_TAG: String = "xworkInfoTag"

fun provideCustomSharedPrefs(context: Context): SharedPreferences = CustomPreferenceManager.getDefaultSharedPreferences(context)

fun provideWorkSchedulingSharedPrefs(context: Context): SharedPreferences = context.getSharedPreferences(
    /* SharedPreferences name=*/ SCHEDULING_SHARED_PREFS_FILENAME, /* MODE= */ Context.MODE_PRIVATE)

fun sdkVersionPrefs(context: Context): SharedPreferences = context.getSharedPreferences(
    /* SharedPreferences name=*/ SDKVersionPrefsKeys_FILENAME, /* MODE= */ Context.MODE_PRIVATE)
