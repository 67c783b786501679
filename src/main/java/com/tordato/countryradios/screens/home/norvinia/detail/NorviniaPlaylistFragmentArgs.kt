/*
 * Reads the required playlist navigation argument from a Bundle into an immutable holder. A
 * missing key or a stored null is rejected with IllegalArgumentException, so every returned
 * instance holds a non-null playlist.
 */
package com.tordato.countryradios.screens.home.norvinia.detail

import android.os.Bundle
import android.os.Parcelable

import com.garlano.mytuner.dataprovider.db.objects.NorviniaPlaylistInfo

import java.io.Serializable

data class NorviniaPlaylistFragmentArgs(
	val playlist: NorviniaPlaylistInfo
) {

	companion object {

		@JvmStatic
		fun fromBundle(bundle: Bundle)
				: NorviniaPlaylistFragmentArgs {
			// Lets the bundle unmarshal NorviniaPlaylistInfo with the class loader that defines
			// it.
			bundle.classLoader = NorviniaPlaylistFragmentArgs::class.java.classLoader
			val __playlist : NorviniaPlaylistInfo?
			if (bundle.containsKey("playlist")) {
				// Both checks look at the declared type, not at the stored value, so the branch
				// taken is the same on every call.
				if (Parcelable::class.java.isAssignableFrom(NorviniaPlaylistInfo::class.java) ||
					Serializable::class.java.isAssignableFrom(NorviniaPlaylistInfo::class.java)) {
					__playlist = bundle.get("playlist") as NorviniaPlaylistInfo?
				} else {
					throw UnsupportedOperationException(NorviniaPlaylistInfo::class.java.name +
							" must implement Parcelable or Serializable or must be an Enum.")
				}
				// A present key that maps to null is rejected just like a missing one.
				if (__playlist == null) {
					throw IllegalArgumentException("Argument \"playlist\" is marked as non-null " +
							"but was passed a null value.")
				}
			} else {
				throw IllegalArgumentException("Required argument \"playlist\" is missing and " +
						"does not have an android:defaultValue")
			}
			return NorviniaPlaylistFragmentArgs(__playlist)
		}
	}
}
