package com.norvinia.library.models

/**
 * The user's topic groups as the server keeps them.
 */
data class UserPreferences(val preferences: List<Preference>) {
    fun updatePreference(preferences: List<Preference>): UserPreferences = copy(preferences = preferences)
}
