/*
 * Reads the saved key state from the default shared preferences and parses it with dateGson.
 */
package com.ixdatra

import android.content.Context
import androidx.preference.PreferenceManager

internal object KeyStateStore {

  @SuppressWarnings("SwallowedException")
  fun readKeyState(context: Context) = runCatching {
    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    val json = requireNotNull(preferences.getString("key_state", null))
    dateGson.fromJson(json, KeyState::class.java)
  }.getOrNull()
}
