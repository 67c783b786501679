/*
 * Builds a Gson-serialisable snapshot of adapter integration for sharing. Integrated adapters
 * carry a partner name and versions, and missing ones carry only a name. One factory takes a
 * NetworkInfo result and the other a flat NetworkStatus list. Private constructors mean these
 * factories are the only way to build one.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

/**
 * Wrapper class used to map the information to JSON for the sharing feature
 */
internal class ShareInfo private constructor(
	@SerializedName("integratedAdapters")
	val integratedAdapters: List<AdapterShareInfo>?,
	@SerializedName("missingIntegration")
	val missingIntegration: List<AdapterShareInfo>?,
) {

	class AdapterShareInfo private constructor(
		@SerializedName("partnerName")
		val partnerName: String?,
		@SerializedName("adapterVersion")
		val adapterVersion: String? = null,
		@SerializedName("sdkVersion")
		val sdkVersion: String? = null,
	) {

		companion object {

			fun from(adapter: NetworkStatus.Successful) = AdapterShareInfo(
				partnerName = adapter.name,
				adapterVersion = adapter.adapterVersion,
				sdkVersion = adapter.sdkVersion,
			)

			/**
			 * A missing adapter has no versions, so both stay null.
			 */
			fun from(adapter: NetworkStatus.MissingAdapter) = AdapterShareInfo(
				partnerName = adapter.name,
			)
		}
	}

	companion object {

		/**
		 * Any NetworkInfo other than Success gives null for both lists rather than empty ones.
		 */
		fun from(networkInfo: NetworkInfo) = ShareInfo(
			integratedAdapters = if (networkInfo is NetworkInfo.Success) {
				networkInfo.successAdapters.map { AdapterShareInfo.from(it) }
			} else {
				null
			},
			missingIntegration = if (networkInfo is NetworkInfo.Success) {
				networkInfo.missingAdapters.map { AdapterShareInfo.from(it) }
			} else {
				null
			},
		)

		/**
		 * Splits the list by subtype and keeps the input order; entries of other subtypes are
		 * dropped. Empty input gives two empty lists, never null.
		 */
		fun from(networkInfo: List<NetworkStatus>) = ShareInfo(
			integratedAdapters = networkInfo
				.filterIsInstance<NetworkStatus.Successful>()
				.map { AdapterShareInfo.from(it) },
			missingIntegration = networkInfo
				.filterIsInstance<NetworkStatus.MissingAdapter>()
				.map { AdapterShareInfo.from(it) },
		)
	}
}
