/*
 * Serves either as an RxJava mapper from UserPreferences to the result of
 * NorviniaDataSource.userPreferencesFlag, or as a predicate over booleans. The two companion
 * instances name the role each caller uses.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.models.UserPreferences

import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

// The constructor argument is not kept; both shared instances behave alike
class PreferencesFlagFunction(@Suppress("UNUSED_PARAMETER") i: Int) : Function<Any?, Any?>, Predicate<Any?> {
    /**
     * Keeps false values only; a null input fails the cast.
     */
    override fun test(o: Any?): Boolean {
        return !(o as Boolean)
    }

    override fun apply(o: Any?): Any? {
        return NorviniaDataSource.userPreferencesFlag(o as UserPreferences?)
    }

    companion object {
        @JvmField
        val preferencesFlagFunction = PreferencesFlagFunction(0)

        @JvmField
        val preferencesFlagPredicate = PreferencesFlagFunction(1)
    }
}
